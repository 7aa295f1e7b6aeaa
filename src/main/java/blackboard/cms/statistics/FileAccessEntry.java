/*
 * Records a file access in cms_file_access; it adds no columns beyond the pass and base columns it
 * inherits.
 */
package blackboard.cms.statistics;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("cms_file_access")
public class FileAccessEntry extends TicketStatisticsEntry
{

    public static final DataType DATA_TYPE = new DataType(FileAccessEntry.class);

    @Override
    public Type getType()
    { return Type.FILE_ACCESS; }

}
