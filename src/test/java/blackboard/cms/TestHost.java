package blackboard.cms;

import blackboard.cms.commandline.CommandLineTool;
import blackboard.db.ConnectionManager;
import blackboard.db.logging.StreamLogger;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.sql.Connection;
import java.sql.Statement;

/**
 * What the host does around the project's code in the tests: rows put into its database, and a
 * command-line tool run as CommandLine.runCommandLineTool runs it (without ending the process).
 */
public final class TestHost
{
  /**
   * Only static helpers; no instance is made.
   */
  private TestHost()
  {
  }

  /** Runs the statements on the host database, as an administrator would in the database shell. */
  public static void sql(String... statements) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      Statement stmt = con.createStatement();
      for (String sql : statements)
      {
        stmt.execute(sql);
      }
      stmt.close();
    }
    finally
    {
      // Released in finally so the default connection goes back even when a statement throws.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  /** Sets the context of the virtual installation on this thread, as the command-line frame does. */
  public static ContextManager enterContext() throws Exception
  {
    // Takes the first virtual installation; with none, get(0) throws before any context is set.
    VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance()
        .getAllVirtualInstallations().get(0);
    ContextManager cm = ContextManagerFactory.getInstance();
    cm.setContext(vi);
    return cm;
  }

  /** The result of a tool run: its exit code and what it logged. */
  public static class ToolRun
  {
    public int exitCode;
    public String output;
  }

  /** Runs the tool in the context of the virtual installation; an exception gives exit code 2. */
  public static ToolRun run(CommandLineTool tool) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Auto-flush and UTF-8 match the bytes.toString("UTF-8") read at the end, so every logged line
    // is in the output.
    StreamLogger logger = new StreamLogger(new PrintStream(bytes, true, "UTF-8"));
    ToolRun result = new ToolRun();
    ContextManager cm = enterContext();
    try
    {
      result.exitCode = tool.run(logger);
    }
    catch (Exception e)
    {
      logger.error(e);
      // A thrown exception is logged into the same output and reported as exit code 2, not
      // rethrown.
      result.exitCode = 2;
    }
    finally
    {
      // Released in finally so this thread carries no context into the next test.
      cm.releaseContext();
    }
    result.output = bytes.toString("UTF-8");
    return result;
  }

  /** Starts the class's main in a new process, as the README starts a tool, on the same settings and database. */
  public static ToolRun main(Class<?> mainClass, String... args) throws Exception
  {
    return mainOn(System.getProperty("bbconfig.database.url"), mainClass, args);
  }

  /** As main, on the database of the given URL. */
  public static ToolRun mainOn(String databaseUrl, Class<?> mainClass, String... args) throws Exception
  {
    List<String> command = new ArrayList<String>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    // Only bbconfig. and bridelin. properties are copied, so the child sees the same host settings
    // as this JVM.
    for (String key : System.getProperties().stringPropertyNames())
    {
      if (key.startsWith("bbconfig.") || key.startsWith("bridelin."))
      {
        command.add("-D" + key + "=" + System.getProperty(key));
      }
    }
    // Added after the copied properties so this URL, not the copied bbconfig.database.url, is the
    // one the child JVM keeps.
    command.add("-Dbbconfig.database.url=" + databaseUrl);
    command.add(mainClass.getName());
    for (String arg : args)
    {
      command.add(arg);
    }
    // Standard error is merged into standard output, so reading one stream cannot stall on a full
    // error pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Closed at once so a tool that reads input sees end of stream instead of waiting.
    process.getOutputStream().close();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    byte[] buf = new byte[8192];
    // The output is read to the end before waitFor, so a child writing more than the pipe holds is
    // not blocked forever.
    for (int n; (n = in.read(buf)) > 0; )
    {
      bytes.write(buf, 0, n);
    }
    ToolRun result = new ToolRun();
    result.exitCode = process.waitFor();
    result.output = bytes.toString("UTF-8");
    return result;
  }
}
