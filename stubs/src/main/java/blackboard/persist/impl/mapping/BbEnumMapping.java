/*
 * Stand-in of the course-management server's BbEnum column mapping: each constant is bound to the
 * code stored in the column; an unknown or missing code reads as the default constant.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class BbEnumMapping extends ColumnMapping
{
  private final Map<BbEnum, String> _codes = new LinkedHashMap<BbEnum, String>();
  private BbEnum _default;

  public BbEnumMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  public void bind(BbEnum value, String code)
  {
    _codes.put(value, code);
  }

  public void setDefault(BbEnum value)
  {
    _default = value;
  }

  @Override
  protected Object read(ResultSet rst, String label) throws SQLException
  {
    return fromText(rst.getString(label));
  }

  @Override
  protected void write(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    DbUtil.setString(stmt, pos, toText(value));
  }

  private Object fromText(String code)
  {
    for (Map.Entry<BbEnum, String> e : _codes.entrySet())
    {
      if (e.getValue().equals(code))
      {
        return e.getKey();
      }
    }
    return _default;
  }

  private String toText(Object value)
  {
    BbEnum e = value == null ? _default : (BbEnum) value;
    if (e == null)
    {
      return null;
    }
    String code = _codes.get(e);
    return code != null ? code : e.toExternalString();
  }
}
