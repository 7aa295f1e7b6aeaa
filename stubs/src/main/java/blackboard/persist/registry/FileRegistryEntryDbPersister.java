/*
 * Stand-in of the course-management server's persister of file registry entries (table file_registry).
 */
package blackboard.persist.registry;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface FileRegistryEntryDbPersister extends Persister
{
  String TYPE = "FileRegistryEntryDbPersister";
  DbPersisterFactory<FileRegistryEntryDbPersister> Default =
      DbPersisterFactory.newInstance(FileRegistryEntryDbPersister.class, TYPE);

  void deleteByKeyAndFileId(String key, Id fileId) throws PersistenceException;
}
