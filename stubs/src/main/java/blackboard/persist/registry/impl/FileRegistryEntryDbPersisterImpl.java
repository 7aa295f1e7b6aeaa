/*
 * Stand-in of the course-management server's persister of file registry entries: writes file_registry.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.FileRegistryEntryDbPersister;

public class FileRegistryEntryDbPersisterImpl extends NewBaseDbPersister<FileRegistryEntry>
  implements FileRegistryEntryDbPersister
{
  public FileRegistryEntryDbPersisterImpl()
  {
    super(false);
  }

  public void deleteByKeyAndFileId(String key, Id fileId) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(FileRegistryEntryDbMap.MAP);
    query.addWhere("Key", key);
    query.addWhere("FileId", fileId);
    runQuery(query, null);
  }
}
