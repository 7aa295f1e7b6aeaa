/*
 * Property names for permission change entries: one principal id plus an old and a new flag for
 * each of four rights, deleteable, permissionable, readable and writeable, matching the def values
 * on PermissionsModificationEntry's columns.
 */
package blackboard.cms.statistics;

public abstract interface PermissionsModificationDef extends StatisticsEntryDef
{
    public static final String PRINCIPALID = "principalId";
    public static final String NEW_DELETEABLE = "newDeleteable";
    public static final String OLD_DELETEABLE = "oldDeleteable";
    public static final String NEW_PERMISSIONABLE = "newPermissionable";
    public static final String OLD_PERMISSIONABLE = "oldPermissionable";
    public static final String NEW_READABLE = "newReadable";
    public static final String OLD_READABLE = "oldReadable";
    public static final String NEW_WRITEABLE = "newWriteable";
    public static final String OLD_WRITEABLE = "oldWriteable";
}
