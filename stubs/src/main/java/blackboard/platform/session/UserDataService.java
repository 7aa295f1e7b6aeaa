/*
 * Stand-in of the course-management server's per-user data service (view preferences and the like).
 */
package blackboard.platform.session;

public interface UserDataService
{
  /** TEMPORARY data lives for the session, PERMANENT data is kept for the user. */
  enum Scope
  {
    TEMPORARY, PERMANENT
  }

  /** The value of the key for the context user, or the default when none is stored. */
  String getString(String key, Scope scope, String defaultValue);
}
