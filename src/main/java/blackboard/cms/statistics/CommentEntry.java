/*
 * A statistics record for a comment, stored in cms_comments, holding the comment text and whether
 * the comment was added or removed.
 */
package blackboard.cms.statistics;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("cms_comments")
public class CommentEntry extends StatisticsEntry
{

    public static final DataType DATA_TYPE = new DataType(CommentEntry.class);

    public String getText() { return _text; }

    public void setText(String val) { _text = val; }

    /**
     * Fixed to COMMENTS; each concrete entry class returns its own Type constant.
     */
    @Override
    public Type getType()
    { return Type.COMMENTS; }

    public OperationType getOperationType() { return _opType; }

    public void setOperationType(OperationType val) { _opType = val; }

    @Column(
        value = "text",
        def = "text"
    )
    String _text;

    @Column(
        value = "operation_type",
        def = "operationType"
    )
    OperationType _opType;

    /**
     * The codes are listed in the same order as the constants, so ADD sits opposite A and REMOVE
     * opposite R.
     */
    @EnumValueMapping(
        values = {
            "A",
            "R"
        }
    )
    public enum OperationType
    {
        ADD,
        REMOVE
    }

}
