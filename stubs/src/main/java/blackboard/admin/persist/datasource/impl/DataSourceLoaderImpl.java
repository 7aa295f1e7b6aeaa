/*
 * Stand-in of the course-management server's data source loader: reads table data_source.
 */
package blackboard.admin.persist.datasource.impl;

import blackboard.admin.data.datasource.DataSource;
import blackboard.admin.persist.datasource.DataSourceLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

public class DataSourceLoaderImpl extends NewBaseDbLoader<DataSource> implements DataSourceLoader
{
  public DataSource loadDefault() throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DataSourceDbMap.MAP);
    query.addWhere("BatchUid", DataSource.DEFAULT_BATCH_UID);
    return loadObject(query, null);
  }
}
