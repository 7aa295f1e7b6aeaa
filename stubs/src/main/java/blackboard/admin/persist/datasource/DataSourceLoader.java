/*
 * Stand-in of the course-management server's data source loader.
 */
package blackboard.admin.persist.datasource;

import blackboard.admin.data.datasource.DataSource;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

public interface DataSourceLoader extends Loader
{
  String TYPE = "DataSourceLoader";
  DbLoaderFactory<DataSourceLoader> Default = DbLoaderFactory.newInstance(DataSourceLoader.class, TYPE);

  /** The server's own data source (batch uid DataSource.DEFAULT_BATCH_UID). */
  DataSource loadDefault() throws KeyNotFoundException, PersistenceException;
}
