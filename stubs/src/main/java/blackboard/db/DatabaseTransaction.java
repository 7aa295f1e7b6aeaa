/*
 * Stand-in of the course-management server's unit of work run by ConnectionManager.performTransaction
 * on one connection that is committed at the end or rolled back on failure.
 */
package blackboard.db;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public abstract class DatabaseTransaction
{
  private final String _name;

  public DatabaseTransaction(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public abstract void run(Connection con) throws PersistenceException, ValidationException;
}
