/*
 * Stand-in of the course-management server's text column mapping. The multi-byte flag asks for a
 * national character column; the H2 database keeps all text as Unicode, so it changes nothing here.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StringMapping extends ColumnMapping implements IDbStringMapping
{
  public StringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    this(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, false);
  }

  public StringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey,
                       boolean bMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  public boolean isNString()
  {
    return false;
  }

  @Override
  protected Object read(ResultSet rst, String label) throws SQLException
  {
    return rst.getString(label);
  }

  @Override
  protected void write(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    DbUtil.setString(stmt, pos, value == null ? null : value.toString());
  }
}
