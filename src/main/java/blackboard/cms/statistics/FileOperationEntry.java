/*
 * Records one file operation in cms_file_operations, adding the new location, the new item id and
 * the kind of operation to the pass columns inherited from TicketStatisticsEntry.
 */
package blackboard.cms.statistics;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("cms_file_operations")
public class FileOperationEntry extends TicketStatisticsEntry
{

    public static final DataType DATA_TYPE = new DataType(FileOperationEntry.class);

    public String getNewLocation() { return _newLocation; }

    public void setNewLocation(String val) { _newLocation = val; }

    public String getNewBridelinId() { return _newBridelinId; }

    /**
     * Stores val with an xid- prefix, adding it only when missing: abc becomes xid-abc, while
     * xid-abc is kept as is. val must not be null, since startsWith would throw
     * NullPointerException.
     */
    public void setNewBridelinId(String val)
    {
        if ( val.startsWith("xid-") )
        {
            _newBridelinId = val;
            return;
        }
        else
        {
            _newBridelinId = val;
            _newBridelinId = "xid-".concat(_newBridelinId);
        }
    }

    @Override
    public Type getType()
    { return Type.FILE_OPERATION; }

    public OperationType getOperationType() { return _opType; }

    public void setOperationType(OperationType val) { _opType = val; }

    @Column(
        value = "new_location",
        def = "newLocation"
    )
    String _newLocation;

    @Column(
        value = "new_bridelin_id",
        def = "newBridelinId"
    )
    String _newBridelinId;

    @Column(
        value = "operation_type",
        def = "operationType"
    )
    OperationType _opType;

    /**
     * The codes follow the constant order, so RECYCLE sits opposite R and REMOVE falls to V; keep
     * both lists aligned when adding a constant.
     */
    @EnumValueMapping(
        values = {
            "A",
            "O",
            "D",
            "C",
            "M",
            "R",
            "V"
        }
    )
    public enum OperationType
    {
        ADD,
        OVERWRITE,
        DELETE,
        COPY,
        MOVE,
        RECYCLE,
        REMOVE
    }

}
