/*
 * Stand-in of the course-management server's persister of metadata attribute definitions.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;

public class PropertyAttributeDefinitionDbPersisterImpl extends NewBaseDbPersister<BasePropertyDefinition>
  implements PropertyAttributeDefinitionDbPersister
{
  public PropertyAttributeDefinitionDbPersisterImpl()
  {
    super(false);
  }

  public void persist(BasePropertyDefinition definition) throws ValidationException, PersistenceException
  {
    if (definition.getName() == null || definition.getName().length() == 0 || definition.getEntityDataType() == null)
    {
      throw new ValidationException("An attribute definition needs a name and an entity data type");
    }
    doPersist(AttributeDefinitionDbLoaderImpl.MAP, definition, null);
  }
}
