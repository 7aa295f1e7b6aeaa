/*
 * Stand-in base of the course-management server's one-column mappings: subclasses convert between
 * the property value and the column value.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class ColumnMapping extends AbstractMapping
{
  private final String _columnName;

  ColumnMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _columnName = strColumnName;
  }

  public String[] getColumns()
  {
    return new String[] {_columnName};
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException, PersistenceException
  {
    return read(rst, getFullColumnName(strTableAlias));
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException, PersistenceException
  {
    write(stmt, nStartPos, obj);
    return 1;
  }

  /** The property value of the column with the given label of the current row. */
  protected abstract Object read(ResultSet rst, String label) throws SQLException, PersistenceException;

  /** Binds the column value of the property value. */
  protected abstract void write(PreparedStatement stmt, int pos, Object value) throws SQLException, PersistenceException;
}
