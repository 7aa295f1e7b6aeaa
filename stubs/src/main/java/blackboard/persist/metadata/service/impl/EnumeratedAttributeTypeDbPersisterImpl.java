/*
 * Stand-in of the course-management server's persister of enumerated attribute types.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbPersister;

public class EnumeratedAttributeTypeDbPersisterImpl extends NewBaseDbPersister<EnumeratedAttributeType>
  implements EnumeratedAttributeTypeDbPersister
{
  private static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EnumeratedAttributeType.class);

  public EnumeratedAttributeTypeDbPersisterImpl()
  {
    super(false);
  }

  public void persist(EnumeratedAttributeType type) throws ValidationException, PersistenceException
  {
    doPersist(MAP, type, null);
  }
}
