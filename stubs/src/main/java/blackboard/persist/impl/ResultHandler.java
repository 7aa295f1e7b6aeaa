/*
 * Stand-in of the course-management server's whole-result handler of a select query: it walks the
 * rows itself and returns the results.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public interface ResultHandler
{
  List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException;
}
