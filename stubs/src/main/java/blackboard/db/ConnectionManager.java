/*
 * Stand-in for the course-management server's connection manager: connections to the H2 database of
 * "bbconfig.database.url" (DDL of "bbconfig.database.ddl" run on first open); one connection per transaction.
 */
package blackboard.db;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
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

  private final ThreadLocal<Connection> _txConnection = new ThreadLocal<Connection>();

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

  /** Inside a transaction, the thread's transaction connection (releaseConnection leaves it open). */
  public Connection getConnection()
  {
    Connection tx = _txConnection.get();
    if (tx != null)
    {
      return tx;
    }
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
    if (con != null && con != _txConnection.get())
    {
      DbUtil.close(con);
    }
  }

  /** True when con (or, for null, the current thread) takes part in a running transaction. */
  public boolean isInTransaction(Connection con)
  {
    Connection tx = _txConnection.get();
    if (con == null || con == tx)
    {
      return tx != null;
    }
    try
    {
      return !con.getAutoCommit();
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  public void performTransaction(DatabaseTransaction tx) throws PersistenceException, ValidationException
  {
    performTransaction(tx, null);
  }

  /** Runs tx on the caller's connection (caller commits), in the running transaction, or in a new one. */
  public void performTransaction(DatabaseTransaction tx, Connection con)
    throws PersistenceException, ValidationException
  {
    if (con != null)
    {
      tx.run(con);
      return;
    }
    Connection current = _txConnection.get();
    if (current != null)
    {
      tx.run(current);
      return;
    }
    Connection txCon = getConnection();
    boolean done = false;
    try
    {
      txCon.setAutoCommit(false);
      _txConnection.set(txCon);
      tx.run(txCon);
      txCon.commit();
      done = true;
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Transaction " + tx.getName() + " failed", e);
    }
    finally
    {
      _txConnection.remove();
      if (!done)
      {
        try
        {
          txCon.rollback();
        }
        catch (SQLException e)
        {
          // the connection is closed below
        }
      }
      DbUtil.close(txCon);
    }
  }

  /**
   * Unlike the server's connection manager, which works against an already installed database,
   * this stub builds the schema itself on first use: it keeps one connection open for the whole
   * process and runs each comma-separated classpath script named in bbconfig.database.ddl. A
   * script that cannot be found is skipped without error. Lines starting with -- are dropped, and
   * a statement ends only on a line whose last character is a semicolon.
   */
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
