// Stand-in of the Bridelin storage server: small JDBC helpers for the store's tables in the host database.
package com.bridelin.storageServer.impl;

import blackboard.db.ConnectionManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import com.bridelin.storageServer.api.StorageServerException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Db
{
  /** A connection of its own (auto-commit), outside any transaction of the thread. */
  public static Connection separateConnection() throws SQLException
  {
    ConnectionManager.getDefaultInstance();
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    return DriverManager.getConnection(config.getBbProperty("bbconfig.database.url"),
                                       config.getBbProperty("bbconfig.database.user", "sa"),
                                       config.getBbProperty("bbconfig.database.password", ""));
  }

  public static long nextId(Connection con, String sequence) throws SQLException
  {
    Statement stmt = con.createStatement();
    try
    {
      ResultSet rs = stmt.executeQuery("SELECT NEXT VALUE FOR " + sequence);
      rs.next();
      return rs.getLong(1);
    }
    finally
    {
      stmt.close();
    }
  }

  public static PreparedStatement prepare(Connection con, String sql, Object... args) throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement(sql);
    for (int i = 0; i < args.length; i++)
    {
      Object arg = args[i];
      if (arg instanceof Boolean)
      {
        stmt.setString(i + 1, ((Boolean) arg).booleanValue() ? "Y" : "N");
      }
      else if (arg instanceof java.util.Date && !(arg instanceof Timestamp))
      {
        stmt.setTimestamp(i + 1, new Timestamp(((java.util.Date) arg).getTime()));
      }
      else
      {
        stmt.setObject(i + 1, arg);
      }
    }
    return stmt;
  }

  public static int update(Connection con, String sql, Object... args) throws StorageServerException
  {
    try
    {
      PreparedStatement stmt = prepare(con, sql, args);
      try
      {
        return stmt.executeUpdate();
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Database update failed: " + sql, e);
    }
  }

  /** The first column of every row. */
  public static List<Object> column(Connection con, String sql, Object... args) throws StorageServerException
  {
    List<Object> values = new ArrayList<Object>();
    try
    {
      PreparedStatement stmt = prepare(con, sql, args);
      try
      {
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
        {
          values.add(rs.getObject(1));
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Database query failed: " + sql, e);
    }
    return values;
  }

  /** The first column of every row as text. */
  public static List<String> texts(Connection con, String sql, Object... args) throws StorageServerException
  {
    List<String> values = new ArrayList<String>();
    try
    {
      PreparedStatement stmt = prepare(con, sql, args);
      try
      {
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
        {
          values.add(rs.getString(1));
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Database query failed: " + sql, e);
    }
    return values;
  }

  /** The first column of the first row as a number; the default when there is no row or the value is null. */
  public static long number(Connection con, String sql, long defaultValue, Object... args)
    throws StorageServerException
  {
    List<Object> values = column(con, sql, args);
    if (values.isEmpty() || values.get(0) == null)
    {
      return defaultValue;
    }
    return ((Number) values.get(0)).longValue();
  }

  public static boolean flag(String value)
  {
    return "Y".equals(value);
  }

  /** The pattern that matches the paths below a directory in a LIKE ... ESCAPE '\' comparison. */
  public static String below(String path)
  {
    String escaped = path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    return "/".equals(path) ? "/%" : escaped + "/%";
  }
}
