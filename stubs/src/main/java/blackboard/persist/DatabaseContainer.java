/*
 * Stand-in of the course-management server's database container: the container of the one host
 * database.
 */
package blackboard.persist;

import blackboard.db.BbDatabase;

public class DatabaseContainer implements Container
{
  private static final DatabaseContainer DEFAULT = new DatabaseContainer(BbDatabase.getDefaultInstance());

  private final BbDatabase _bbDatabase;

  public DatabaseContainer(BbDatabase bbDatabase)
  {
    _bbDatabase = bbDatabase;
  }

  public static DatabaseContainer getDefaultInstance()
  {
    return DEFAULT;
  }

  public BbDatabase getBbDatabase()
  {
    return _bbDatabase;
  }
}
