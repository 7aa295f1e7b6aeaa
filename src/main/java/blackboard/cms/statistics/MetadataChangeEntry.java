/*
 * Records one metadata change in cms_metadata_changes as a name and value string pair, on top of
 * the pass columns from TicketStatisticsEntry; getType always yields METADATA_CHANGE.
 */
package blackboard.cms.statistics;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("cms_metadata_changes")
public class MetadataChangeEntry extends TicketStatisticsEntry
{

    public static final DataType DATA_TYPE = new DataType(MetadataChangeEntry.class);

    public String getName() { return _name; }

    public void setName(String val) { _name = val; }

    public String getValue() { return _value; }

    public void setValue(String val) { _value = val; }

    @Override
    public Type getType()
    { return Type.METADATA_CHANGE; }

    /**
     * The def values name and value match the MetadataChangedDef constants.
     */
    @Column(
        value = "name",
        def = "name"
    )
    String _name;

    @Column(
        value = "value",
        def = "value"
    )
    String _value;

}
