/*
 * Property names for comment entries, matching the def values on CommentEntry's columns.
 */
package blackboard.cms.statistics;

public abstract interface CommentDef extends StatisticsEntryDef
{

    public static final String TEXT = "text";
    public static final String OPERATION_TYPE = "operationType";

}
