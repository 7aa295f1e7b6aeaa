/*
 * Stand-in of the course-management server's persister of enumerated attribute types.
 */
package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;

public interface EnumeratedAttributeTypeDbPersister extends Persister
{
  String TYPE = "EnumeratedAttributeTypeDbPersister";
  DbPersisterFactory<EnumeratedAttributeTypeDbPersister> Default =
      DbPersisterFactory.newInstance(EnumeratedAttributeTypeDbPersister.class, TYPE);

  void persist(EnumeratedAttributeType type) throws ValidationException, PersistenceException;
}
