/*
 * Stand-in of the course-management server's mapping of one property of an object to its column(s):
 * reads the value from a result set and binds it to a statement.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface Mapping
{
  /** INPUT: the value is written; OUTPUT: the database makes it (pk1 from the sequence); NONE: not written. */
  enum Use
  {
    INPUT, OUTPUT, NONE
  }

  String getName();

  String[] getColumns();

  Use getInsertUse();

  Use getUpdateUse();

  boolean isPrimaryKey();

  /** Reads the value from the columns of the current row; alias names the table as in the select list. */
  Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException;

  /** Binds the value from position nStartPos on; returns the number of positions used. */
  int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException, PersistenceException;
}
