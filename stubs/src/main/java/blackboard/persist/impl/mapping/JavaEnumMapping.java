/*
 * Stand-in of the course-management server's Java enum column mapping: stores the code the enum's
 * @EnumValueMapping gives a constant, or the constant's name.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JavaEnumMapping extends ColumnMapping
{
  private final Enum<?>[] _values;
  private final String[] _codes;

  public JavaEnumMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, Enum<?>[] values)
  {
    this(strName, strColumnName, eInsertUse, eUpdateUse, false, values);
  }

  public JavaEnumMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey,
                         Enum<?>[] values)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    _values = values;
    _codes = new String[values.length];
    EnumValueMapping codes = values.length == 0 ? null
                                                : values[0].getDeclaringClass().getAnnotation(EnumValueMapping.class);
    for (int i = 0; i < values.length; i++)
    {
      _codes[i] = codes != null && i < codes.values().length ? codes.values()[i] : values[i].name();
    }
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
    for (int i = 0; i < _values.length; i++)
    {
      if (_codes[i].equals(code) || _values[i].name().equals(code))
      {
        return _values[i];
      }
    }
    return null;
  }

  private String toText(Object value)
  {
    for (int i = 0; i < _values.length; i++)
    {
      if (_values[i] == value)
      {
        return _codes[i];
      }
    }
    return null;
  }
}
