/*
 * Stand-in of the course-management server's Id helpers for request parameters.
 */
package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.PkId;

public class IdWrapper
{
  /** The pk1 of a database Id as text ("" when not set), else the Id's external form. */
  public static String getPk1AsRequestString(Id id)
  {
    if (!Id.isValid(id))
    {
      return "";
    }
    return id instanceof PkId ? String.valueOf(((PkId) id).getPk1()) : id.toExternalString();
  }
}
