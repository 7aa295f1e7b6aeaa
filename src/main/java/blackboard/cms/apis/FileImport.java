package blackboard.cms.apis;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Imports files of the local file system into the content system, and names the mime type of a file.
 */
public class FileImport
{
  /** Owner of a destination directory created when its parent cannot name one. */
  private static final String NO_OWNER = "NO_USER@PUBLIC";

  /**
   * Imports the contents of a local directory (files and sub-directories, recursively) into a content-system
   * directory. The destination directory is created when it does not exist yet; its parent must exist. Files that
   * exist already get a new version. Each imported entry and each failure is reported on the stream.
   * 
   * @param source path of the local directory
   * @param dest content-system path of the destination directory
   * @param out stream for the report
   * @return the number of entries that could not be imported
   * @throws RuntimeException if the destination cannot be found or created; a missing parent directory is its
   *           cause
   */
  public static int importFiles(String source, String dest, PrintStream out)
  {
    // A source that is not a directory counts as one failed entry, and nothing is imported.
    File sourceDir = new File(source);
    if (!sourceDir.isDirectory())
    {
      out.println("The source " + source + " is not a directory.");
      return 1;
    }
    // The path is normalized once here, because every child path below is built as this path plus
    // "/" and a name.
    String destPath = FileSystemUtil.stripTrailingSlash(BridelinUtil.removeExtraSlashes(dest));
    VirtualServer vs = BridelinContextUtil.getVirtualServer();
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // The security manager is overridden for the whole import. The finally block releases the
      // context and restores the manager even when the destination lookup throws.
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemDirectory destDir = findOrCreateDestination(vs, destPath, ctx);
      // Every entry created below gets the destination directory's owner.
      return importDirectory(vs, sourceDir, destDir.getName(), destDir.getEntryOwnerPrincipalID(), ctx, out);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * @param fileName the name of a file
   * @return the mime type of its extension, "application/octet-stream" for an unknown one
   */
  public static String getMimeType(String fileName)
  {
    String mimeType = ServletContextStub.getMimeType(fileName);
    return mimeType == null ? "application/octet-stream" : mimeType;
  }

  private static FileSystemDirectory findOrCreateDestination(VirtualServer vs, String destPath, Context ctx)
  {
    try
    {
      FileSystemEntry entry = FileSystem.findEntry(vs, destPath, false, ctx);
      if (entry == null)
      {
        // The new directory inherits the owner of its parent. When the parent is not found,
        // NO_OWNER is used instead.
        String parent = FileSystemUtil.getParentFullName(destPath);
        FileSystemEntry parentEntry = FileSystem.findEntry(vs, parent, false, ctx);
        String owner = parentEntry == null ? NO_OWNER : parentEntry.getEntryOwnerPrincipalID();
        entry = FileSystem.createDirectory(new CreateDirectoryData(vs, parent, FileSystemUtil.getBaseName(destPath), owner),
                                           ctx);
        // This commit keeps the new destination directory even when a later entry fails and is
        // rolled back.
        ctx.commitContext();
      }
      // This also catches a file that already exists at the destination path.
      if (!(entry instanceof FileSystemDirectory))
      {
        throw new IllegalArgumentException("The destination " + destPath + " is not a directory.");
      }
      return (FileSystemDirectory) entry;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static int importDirectory(VirtualServer vs, File dir, String destPath, String owner, Context ctx,
                                     PrintStream out)
  {
    int errors = 0;
    File[] children = dir.listFiles();
    // listFiles returns null when the directory cannot be read. That counts as one failed entry.
    if (children == null)
    {
      out.println("Could not read the directory " + dir.getPath());
      return 1;
    }
    // Sorting by path keeps the import order and the report the same from run to run.
    Arrays.sort(children);
    for (File child : children)
    {
      String childPath = destPath + "/" + child.getName();
      try
      {
        if (child.isDirectory())
        {
          // A directory that already exists is reused, and its contents are merged with the
          // imported ones.
          FileSystemEntry entry = FileSystem.findEntry(vs, childPath, false, ctx);
          if (entry == null)
          {
            FileSystem.createDirectory(new CreateDirectoryData(vs, destPath, child.getName(), owner), ctx);
            // Each entry is committed on its own, so a later failure rolls back only that entry.
            ctx.commitContext();
            out.println("Created directory " + childPath);
          }
          // The failures of the sub-directory are added to this directory's count.
          errors += importDirectory(vs, child, childPath, owner, ctx, out);
        }
        else
        {
          importFile(vs, child, destPath, owner, ctx);
          ctx.commitContext();
          out.println("Imported file " + childPath);
        }
      }
      catch (Exception e)
      {
        // Only the failed entry's uncommitted work is discarded. The loop then goes on with the
        // next child.
        BridelinContextUtil.rollbackContext(ctx);
        out.println("Could not import " + child.getPath() + " to " + childPath + ": " + e.getMessage());
        errors++;
      }
    }
    return errors;
  }

  private static void importFile(VirtualServer vs, File file, String destPath, String owner, Context ctx)
    throws Exception
  {
    InputStream in = new FileInputStream(file);
    try
    {
      CreateFileData cfd = new CreateFileData(vs, destPath, file.getName(), getMimeType(file.getName()), owner, in);
      // With the overwrite flag, a file that already exists gets a new version instead of an
      // error.
      cfd.setOverwriteFlag(true);
      FileSystem.createFile(cfd, ctx);
    }
    finally
    {
      // The stream is closed even when createFile throws.
      in.close();
    }
  }

  /**
   * The mime mapping a servlet container would hold for the content system (file extension to mime type), read
   * from the class-path resource blackboard/cms/apis/mime-types.properties.
   */
  public static class ServletContextStub
  {
    /**
     * Both maps are built on first use and are only read or written inside the synchronized
     * methods.
     */
    private static Map<String, String> _mimeTypes;
    private static Map<String, List<String>> _mimeMapAggregate;

    /**
     * @param fileName the name of a file
     * @return the mime type of its extension, or null for an unknown extension
     */
    public static String getMimeType(String fileName)
    {
      // Only the text after the last dot counts: "a.tar.gz" gives "gz". A name with no dot gives
      // null.
      int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
      if (dot < 0)
      {
        return null;
      }
      // The extension is lowercased so "PHOTO.JPG" finds "jpg"; the keys were lowercased when the
      // mapping was loaded.
      return getMimeTypes().get(fileName.substring(dot + 1).toLowerCase());
    }

    /**
     * @return the known mime types grouped by their major type ("image" -> image/gif, image/jpeg, ...)
     */
    public static synchronized Map<String, List<String>> getMimeMapAggregate()
    {
      if (_mimeMapAggregate == null)
      {
        Map<String, List<String>> aggregate = new HashMap<String, List<String>>();
        for (String mimeType : getMimeTypes().values())
        {
          // The major type is the text before the first '/': "image/gif" gives "image".
          String major = mimeType.substring(0, mimeType.indexOf('/'));
          List<String> group = aggregate.get(major);
          if (group == null)
          {
            group = new ArrayList<String>();
            aggregate.put(major, group);
          }
          // Several extensions can map to one type (jpg and jpeg to image/jpeg), so each type is
          // listed once.
          if (!group.contains(mimeType))
          {
            group.add(mimeType);
          }
        }
        for (List<String> group : aggregate.values())
        {
          Collections.sort(group);
        }
        // The field is assigned only once the map is complete.
        _mimeMapAggregate = aggregate;
      }
      return _mimeMapAggregate;
    }

    private static synchronized Map<String, String> getMimeTypes()
    {
      if (_mimeTypes == null)
      {
        Properties props = new Properties();
        // The resource name is relative, so it resolves against FileImport's package. If the
        // resource is missing, the map stays empty and every type falls back to
        // application/octet-stream.
        InputStream in = FileImport.class.getResourceAsStream("mime-types.properties");
        if (in != null)
        {
          try
          {
            props.load(in);
            in.close();
          }
          catch (IOException e)
          {
            throw new IllegalStateException("Cannot read the mime mapping", e);
          }
        }
        Map<String, String> mimeTypes = new HashMap<String, String>();
        for (String extension : props.stringPropertyNames())
        {
          // If two keys differ only in case, whichever is read last wins. Values are trimmed
          // because Properties keeps trailing spaces.
          mimeTypes.put(extension.toLowerCase(), props.getProperty(extension).trim());
        }
        _mimeTypes = mimeTypes;
      }
      return _mimeTypes;
    }
  }
}
