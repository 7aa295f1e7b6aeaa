/*
 * Stand-in of the course-management server's persister of metadata attribute definitions.
 */
package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.impl.BasePropertyDefinition;

public interface PropertyAttributeDefinitionDbPersister extends Persister
{
  String TYPE = "PropertyAttributeDefinitionDbPersister";
  DbPersisterFactory<PropertyAttributeDefinitionDbPersister> Default =
      DbPersisterFactory.newInstance(PropertyAttributeDefinitionDbPersister.class, TYPE);

  void persist(BasePropertyDefinition definition) throws ValidationException, PersistenceException;
}
