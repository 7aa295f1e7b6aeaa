/*
 * Stand-in of the course-management server's integer column mapping.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IntegerMapping extends ColumnMapping
{
  public IntegerMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  @Override
  protected Object read(ResultSet rst, String label) throws SQLException
  {
    int i = rst.getInt(label);
    return rst.wasNull() ? null : Integer.valueOf(i);
  }

  @Override
  protected void write(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    DbUtil.setInteger(stmt, pos, value == null ? null : Integer.valueOf(((Number) value).intValue()));
  }
}
