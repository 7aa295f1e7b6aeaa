/*
 * Stand-in of the course-management server's long text (CLOB/NCLOB) column mapping (the multi-byte
 * flag changes nothing on H2, see StringMapping).
 */
package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ClobMapping extends ColumnMapping implements IDbStringMapping
{
  public ClobMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey,
                     boolean bMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /** See IDbStringMapping: no national types in the H2 database. */
  public boolean isNString()
  {
    return false;
  }

  @Override
  protected Object read(ResultSet rst, String label) throws SQLException
  {
    return DbUtil.getClob(BbDatabase.getDefaultInstance(), rst, label, null);
  }

  @Override
  protected void write(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    DbUtil.setClob(BbDatabase.getDefaultInstance(), stmt, pos, value == null ? null : value.toString());
  }
}
