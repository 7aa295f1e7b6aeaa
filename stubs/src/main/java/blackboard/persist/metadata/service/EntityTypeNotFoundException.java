/*
 * Stand-in of the course-management server's exception for a data type or key that is not a
 * registered entity type.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.PersistenceRuntimeException;

public class EntityTypeNotFoundException extends PersistenceRuntimeException
{
  private static final long serialVersionUID = 1L;

  public EntityTypeNotFoundException(String message)
  {
    super(message);
  }
}
