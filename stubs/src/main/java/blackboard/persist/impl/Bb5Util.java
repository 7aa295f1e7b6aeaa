/*
 * Stand-in of the course-management server's statement helpers for Ids.
 */
package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.PkId;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class Bb5Util
{
  /** Binds the pk1 of the Id, or NULL when it is not set. */
  public static void setId(PreparedStatement stmt, int pos, Id id) throws SQLException
  {
    if (id instanceof PkId && id.isSet())
    {
      stmt.setLong(pos, ((PkId) id).getPk1());
    }
    else
    {
      stmt.setNull(pos, Types.NUMERIC);
    }
  }
}
