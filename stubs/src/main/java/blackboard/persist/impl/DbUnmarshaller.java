/*
 * Stand-in of the course-management server's unmarshaller: makes objects of the rows of a result set.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DbUnmarshaller
{
  void init(Container container, ResultSet rst) throws SQLException;

  /** The object(s) of the current row. */
  Object unmarshall() throws SQLException, PersistenceException;
}
