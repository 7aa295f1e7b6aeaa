package blackboard.cms.commandline;

import blackboard.cms.TestHost;
import blackboard.cms.apis.FileImport;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.db.ConnectionManager;
import blackboard.platform.context.ContextManager;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Files on the local disk and in the content system, and row numbers, for the tests of the command-line tools. */
public final class CourseFiles
{
  /**
   * Static helpers only.
   */
  private CourseFiles()
  {
  }

  /** The next pk1 of the table (from its sequence), for rows that other rows or files refer to. */
  public static long nextPk1(String table) throws Exception
  {
    // Relies on the "<table>_seq" sequence and Oracle's dual table. Every call uses up one number.
    return Long.parseLong(select("select " + table + "_seq.nextval from dual"));
  }

  /** The first column of the first row of the query's result; null for none. */
  public static String select(String query) throws Exception
  {
    // The connection is released in finally even when the query throws.
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery(query);
      String value = rs.next() ? rs.getString(1) : null;
      stmt.close();
      return value;
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  /** Writes the files (pairs of relative path and text) into the folder, which is created. */
  public static File write(File dir, String... pathsAndTexts) throws Exception
  {
    // The array must hold path/text pairs; an odd length throws at the missing last text.
    for (int i = 0; i < pathsAndTexts.length; i += 2)
    {
      File file = new File(dir, pathsAndTexts[i]);
      // Creates the folders of nested paths such as "sub/b.html".
      file.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(file);
      out.write(pathsAndTexts[i + 1].getBytes("UTF-8"));
      out.close();
    }
    // Runs after the loop so that a call with no files still creates the folder.
    dir.mkdirs();
    return dir;
  }

  /** A new local folder below the working directory holding the files. */
  public static File local(String name, String... pathsAndTexts) throws Exception
  {
    return write(new File("data/in/" + name), pathsAndTexts);
  }

  /** Puts the files into the content-system folder (created with its missing last segment). */
  public static void store(String csFolder, String... pathsAndTexts) throws Exception
  {
    // The slashes are replaced to make one folder name, and nanoTime keeps repeated stores to the
    // same folder from mixing files.
    File dir = local("store" + csFolder.replace('/', '_') + System.nanoTime(), pathsAndTexts);
    ContextManager cm = TestHost.enterContext();
    try
    {
      // The import's output is discarded; only a non-zero result counts and becomes an exception.
      if (FileImport.importFiles(dir.getPath(), csFolder, new PrintStream(new ByteArrayOutputStream())) != 0)
      {
        throw new IllegalStateException("Could not store the files in " + csFolder);
      }
    }
    finally
    {
      cm.releaseContext();
    }
  }

  /** The text of the stored file; null when there is no such entry. */
  public static String text(String path) throws Exception
  {
    ContextManager cm = TestHost.enterContext();
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      // Reads as the administrator; the security manager is restored in finally.
      FileSystemEntry entry = FileSystem.findEntry(null, path, false, ctx);
      if (entry == null)
      {
        return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ((FileSystemFile) entry).getFileContent(out);
      return out.toString("UTF-8");
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
      cm.releaseContext();
    }
  }

  /** The permanent id ("123_1") of the stored entry; null when there is none. */
  public static String id(String path) throws Exception
  {
    FileSystemEntry entry = entry(path);
    return entry == null ? null : entry.getEntryID();
  }

  /** The stored entry (read as the administrator); null when there is none. */
  public static FileSystemEntry entry(String path) throws Exception
  {
    ContextManager cm = TestHost.enterContext();
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      return FileSystem.findEntry(null, path, false, ctx);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
      cm.releaseContext();
    }
  }
}
