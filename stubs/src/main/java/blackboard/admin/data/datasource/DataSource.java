/*
 * Stand-in of the course-management server's data source (origin of feed-loaded rows): a row of
 * data_source.
 */
package blackboard.admin.data.datasource;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class DataSource extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(DataSource.class);

  /** Batch uid of the server's own data source. */
  public static final String DEFAULT_BATCH_UID = "DEFAULT";

  public DataSource()
  {
    _bbAttributes.setString("BatchUid", null);
    _bbAttributes.setString("Description", null);
  }
}
