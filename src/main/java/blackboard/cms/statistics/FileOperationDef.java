/*
 * Property names for file operation entries, matching the def values on FileOperationEntry's three
 * added columns.
 */
package blackboard.cms.statistics;

public abstract interface FileOperationDef extends StatisticsEntryDef
{
    public static final String NEW_LOCATION = "newLocation";
    public static final String NEW_BRIDELIN_ID = "newBridelinId";
    public static final String OPERATION_TYPE = "operationType";
}
