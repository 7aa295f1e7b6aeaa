/*
 * Stand-in of the course-management server's database descriptor: the one H2 database, which runs
 * in Oracle mode (so isOracle() is true).
 */
package blackboard.db;

public class BbDatabase
{
  private static final BbDatabase DEFAULT = new BbDatabase();

  public static BbDatabase getDefaultInstance()
  {
    return DEFAULT;
  }

  /**
   * Fixed here; the server's own descriptor answers for the database actually in use.
   */
  public boolean isOracle()
  {
    return true;
  }

  public boolean isSqlServer()
  {
    return false;
  }

  /** Largest number of values bound in one IN (...) list, as on Oracle. */
  public int getMaximumNumberOfBindingParameters()
  {
    return 1000;
  }
}
