/*
 * Records a permissions change for one principal in cms_perms_mods as a before and after flag for
 * each of four rights: read, write, delete and permission. It extends StatisticsEntry directly, so
 * unlike the file entries it carries no pass id columns. Callers fill the old and new flags
 * through the paired setters; a flag never set stays false, the Java default for a boolean field.
 */
package blackboard.cms.statistics;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("cms_perms_mods")
public class PermissionsModificationEntry extends StatisticsEntry
{

    public static final DataType DATA_TYPE = new DataType(PermissionsModificationEntry.class);

    public void setPrincipalId(String val) { _principalId = val; }

    public String getPrincipalId() { return _principalId; }

    /**
     * Fixed to PERMISSIONS_MODIFICATION, a Type constant no other shown entry class returns.
     */
    @Override
    public Type getType()
    { return Type.PERMISSIONS_MODIFICATION; }

    public boolean getNewDeleteable() { return _newDeleteable; }

    public void setNewDeleteable(boolean val) { _newDeleteable = val; }

    public boolean getOldDeleteable() { return _oldDeleteable; }

    public void setOldDeleteable(boolean val) { _oldDeleteable = val; }

    public boolean getNewPermissionable() { return _newPermissionable; }

    public void setNewPermissionable(boolean val) { _newPermissionable = val; }

    public boolean getOldPermissionable() { return _oldPermissionable; }

    public void setOldPermissionable(boolean val) { _oldPermissionable = val; }

    public boolean getNewReadable() { return _newReadable; }

    public void setNewReadable(boolean val) { _newReadable = val; }

    public boolean getOldReadable() { return _oldReadable; }

    public void setOldReadable(boolean val) { _oldReadable = val; }

    public boolean getNewWriteable() { return _newWriteable; }

    public void setNewWriteable(boolean val) { _newWriteable = val; }

    public boolean getOldWriteable() { return _oldWriteable; }

    public void setOldWriteable(boolean val) { _oldWriteable = val; }

    /**
     * Each flag maps to a column ending in _ind; the fields list old flags first, while the
     * accessors above list new before old, so match by name rather than by position when editing.
     */
    @Column(
        value = "old_readable_ind",
        def = "oldReadable"
    )
    boolean _oldReadable;

    @Column(
        value = "old_writeable_ind",
        def = "oldWriteable"
    )
    boolean _oldWriteable;

    @Column(
        value = "old_deleteable_ind",
        def = "oldDeleteable"
    )
    boolean _oldDeleteable;

    @Column(
        value = "old_permissionable_ind",
        def = "oldPermissionable"
    )
    boolean _oldPermissionable;

    @Column(
        value = "new_readable_ind",
        def = "newReadable"
    )
    boolean _newReadable;

    @Column(
        value = "new_writeable_ind",
        def = "newWriteable"
    )
    boolean _newWriteable;

    @Column(
        value = "new_deleteable_ind",
        def = "newDeleteable"
    )
    boolean _newDeleteable;

    @Column(
        value = "new_permissionable_ind",
        def = "newPermissionable"
    )
    boolean _newPermissionable;

    /**
     * The principal id is a plain string, not an Id reference like users_pk1 in StatisticsEntry.
     */
    @Column(
        value = "principal_id",
        def = "principalId"
    )
    String _principalId;

}
