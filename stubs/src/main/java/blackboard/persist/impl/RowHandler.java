/*
 * Stand-in of the course-management server's per-row result handler of a select query.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowHandler
{
  /** The result of the current row. */
  Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException;
}
