/*
 * Stand-in of the course-management server's boolean column mapping: CHAR(1) 'Y'/'N'.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BooleanMapping extends ColumnMapping
{
  public BooleanMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  @Override
  protected Object read(ResultSet rst, String label) throws SQLException
  {
    return DbUtil.ynToBoolean(rst.getString(label));
  }

  @Override
  protected void write(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    DbUtil.setString(stmt, pos, DbUtil.booleanToYN((Boolean) value));
  }
}
