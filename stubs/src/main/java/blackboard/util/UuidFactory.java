/*
 * Stand-in of the course-management server's UUID factory.
 */
package blackboard.util;

import java.util.UUID;

public class UuidFactory
{
  /** A new random UUID as 32 hex digits. */
  public static String createUuid()
  {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
