/*
 * Stand-in of the course-management server's JDBC helpers (null-safe getters/setters, closing).
 */
package blackboard.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class DbUtil
{
  public static void close(Connection con)
  {
    try
    {
      if (con != null)
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      // nothing left to do with it
    }
  }

  public static void close(Statement stmt)
  {
    try
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      // nothing left to do with it
    }
  }

  public static void close(ResultSet rst)
  {
    try
    {
      if (rst != null)
      {
        rst.close();
      }
    }
    catch (SQLException e)
    {
      // nothing left to do with it
    }
  }

  public static String booleanToYN(Boolean b)
  {
    return b == null ? null : (b.booleanValue() ? "Y" : "N");
  }

  public static Boolean ynToBoolean(String s)
  {
    return s == null ? null : Boolean.valueOf(s.equalsIgnoreCase("Y") || s.equals("1") || s.equalsIgnoreCase("true"));
  }

  public static String getString(ResultSet rst, String column) throws SQLException
  {
    return rst.getString(column);
  }

  public static String getString(ResultSet rst, String column, String defaultValue) throws SQLException
  {
    String s = rst.getString(column);
    return s == null ? defaultValue : s;
  }

  public static Integer getInteger(ResultSet rst, String column, Integer defaultValue) throws SQLException
  {
    int i = rst.getInt(column);
    return rst.wasNull() ? defaultValue : Integer.valueOf(i);
  }

  public static long getLong(ResultSet rst, String column) throws SQLException
  {
    return rst.getLong(column);
  }

  public static Calendar getCalendar(ResultSet rst, String column, Calendar defaultValue) throws SQLException
  {
    return toCalendar(rst.getTimestamp(column), defaultValue);
  }

  public static Calendar toCalendar(Timestamp ts, Calendar defaultValue)
  {
    if (ts == null)
    {
      return defaultValue;
    }
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ts.getTime());
    return c;
  }

  public static void setString(PreparedStatement stmt, int pos, String value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(pos, Types.VARCHAR);
    }
    else
    {
      stmt.setString(pos, value);
    }
  }

  public static void setNString(BbDatabase db, PreparedStatement stmt, int pos, String value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(pos, Types.NVARCHAR);
    }
    else
    {
      stmt.setNString(pos, value);
    }
  }

  public static void setInteger(PreparedStatement stmt, int pos, Integer value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(pos, Types.INTEGER);
    }
    else
    {
      stmt.setInt(pos, value.intValue());
    }
  }

  public static void setCalendar(PreparedStatement stmt, int pos, Calendar value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(pos, Types.TIMESTAMP);
    }
    else
    {
      stmt.setTimestamp(pos, new Timestamp(value.getTimeInMillis()));
    }
  }

  public static void setClob(BbDatabase db, PreparedStatement stmt, int pos, String value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(pos, Types.CLOB);
    }
    else
    {
      stmt.setString(pos, value);
    }
  }

  public static void setNClob(BbDatabase db, PreparedStatement stmt, int pos, String value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(pos, Types.NCLOB);
    }
    else
    {
      stmt.setNString(pos, value);
    }
  }

  /** Writes a text into column pos of the current row of an updatable result set. */
  public static void setClob(ResultSet rst, int pos, String value) throws SQLException
  {
    rst.updateString(pos, value);
  }

  /** Reads a CLOB/NCLOB (or character) column as a string. */
  public static String getClob(BbDatabase db, ResultSet rst, String column, String defaultValue) throws SQLException
  {
    String s = rst.getString(column);
    return s == null ? defaultValue : s;
  }
}
