/*
 * Property names for metadata change entries, matching MetadataChangeEntry's column defs.
 */
package blackboard.cms.statistics;

public abstract interface MetadataChangedDef extends StatisticsEntryDef
{

    public static final String NAME = "name";
    public static final String VALUE = "value";

}
