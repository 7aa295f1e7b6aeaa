/*
 * Stand-in of the course-management server's loader of stored metadata attribute definitions.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.List;

public interface AttributeDefinitionDbLoader extends Loader
{
  String TYPE = "AttributeDefinitionDbLoader";
  DbLoaderFactory<AttributeDefinitionDbLoader> Default =
      DbLoaderFactory.newInstance(AttributeDefinitionDbLoader.class, TYPE);

  PropertyAttributeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException;

  List<PropertyAttributeDefinition> loadByEntityDataType(DataType entityDataType) throws PersistenceException;
}
