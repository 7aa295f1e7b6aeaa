/*
 * Stand-in for the course-management server's connection manager: hands out JDBC connections to the
 * one embedded H2 database (Oracle mode) named by "bbconfig.database.url" in the settings file. The
 * first time the database is opened in a process, the DDL files listed in "bbconfig.database.ddl"
 * (class-path resources, each statement idempotent) are run.
 */
package blackboard.db;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionManager
{
  private static ConnectionManager _default;

  private final String _url;
  private final String _user;
  private final String _password;

  /** Kept open for the life of the process so that the embedded database stays open. */
  private Connection _keeper;

  private ConnectionManager(String url, String user, String password)
  {
    _url = url;
    _user = user;
    _password = password;
  }

  public static synchronized ConnectionManager getDefaultInstance()
  {
    if (_default == null)
    {
      ConfigurationService config = ConfigurationServiceFactory.getInstance();
      ConnectionManager cm = new ConnectionManager(config.getBbProperty("bbconfig.database.url"),
                                                    config.getBbProperty("bbconfig.database.user", "sa"),
                                                    config.getBbProperty("bbconfig.database.password", ""));
      try
      {
        cm.open(config.getBbProperty("bbconfig.database.ddl", ""));
      }
      catch (SQLException e)
      {
        throw new IllegalStateException("Cannot open the database " + cm._url, e);
      }
      _default = cm;
    }
    return _default;
  }

  public static Connection getDefaultConnection()
  {
    return getDefaultInstance().getConnection();
  }

  public static void releaseDefaultConnection(Connection con)
  {
    getDefaultInstance().releaseConnection(con);
  }

  public Connection getConnection()
  {
    try
    {
      return DriverManager.getConnection(_url, _user, _password);
    }
    catch (SQLException e)
    {
      throw new IllegalStateException("No connection to " + _url, e);
    }
  }

  public void releaseConnection(Connection con)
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
      // already closed
    }
  }

  private void open(String ddlResources) throws SQLException
  {
    _keeper = DriverManager.getConnection(_url, _user, _password);
    for (String resource : ddlResources.split(","))
    {
      if (resource.trim().length() > 0)
      {
        runScript(_keeper, resource.trim());
      }
    }
  }

  private static void runScript(Connection con, String resource) throws SQLException
  {
    InputStream in = ConnectionManager.class.getClassLoader().getResourceAsStream(resource);
    if (in == null)
    {
      return;
    }
    String script;
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;)
      {
        out.write(buf, 0, n);
      }
      in.close();
      script = out.toString("UTF-8");
    }
    catch (IOException e)
    {
      throw new SQLException("Cannot read " + resource, e);
    }
    Statement stmt = con.createStatement();
    try
    {
      StringBuilder sql = new StringBuilder();
      for (String line : script.split("\n"))
      {
        if (line.trim().startsWith("--"))
        {
          continue;
        }
        sql.append(line).append('\n');
        if (line.trim().endsWith(";"))
        {
          stmt.execute(sql.toString().trim().replaceAll(";$", ""));
          sql.setLength(0);
        }
      }
    }
    finally
    {
      stmt.close();
    }
  }
}
