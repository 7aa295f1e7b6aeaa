/*
 * Stand-in of the course-management server's extended file helpers.
 */
package blackboard.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtilEx
{
  /** Accepts files, not folders (folders are still searched by the deep listing). */
  public static class NoDirsFileFilter implements FileFilter
  {
    public boolean accept(File file)
    {
      return !file.isDirectory();
    }
  }

  /** Makes the folder (its parent must exist); UncheckedIOException when it cannot be made. */
  public static void mkdir(File dir)
  {
    if (!dir.isDirectory() && !dir.mkdir())
    {
      throw new UncheckedIOException(new IOException("Cannot create folder " + dir.getAbsolutePath()));
    }
  }

  /** Makes the folder and its missing parents; UncheckedIOException when it cannot be made. */
  public static void mkdirs(File dir)
  {
    if (dir != null && !dir.isDirectory() && !dir.mkdirs())
    {
      throw new UncheckedIOException(new IOException("Cannot create folder " + dir.getAbsolutePath()));
    }
  }

  public static void deleteFile(File file) throws IOException
  {
    if (file != null && file.exists() && !FileUtil.delete(file))
    {
      throw new IOException("Cannot delete " + file.getAbsolutePath());
    }
  }

  /** Deletes the empty folders below dir, then dir and its parents while empty, up to (not) stopAt. */
  public static void deleteEmptyDirectories(File dir, File stopAt)
  {
    File[] children = dir == null ? null : dir.listFiles();
    if (children != null)
    {
      for (File child : children)
      {
        if (child.isDirectory())
        {
          deleteEmptyDirectories(child, dir);
        }
      }
    }
    File d = dir;
    while (d != null && !d.equals(stopAt) && d.isDirectory() && FileUtil.isDirectoryEmpty(d) && d.delete())
    {
      d = d.getParentFile();
    }
  }

  /** The absolute paths of the entries below the folder that the filter accepts (all when null). */
  public static String[] getDeepDirectoryListing(File dir, FileFilter filter)
  {
    List<String> paths = new ArrayList<String>();
    collect(dir, filter, paths);
    return paths.toArray(new String[paths.size()]);
  }

  static void collect(File dir, FileFilter filter, List<String> paths)
  {
    File[] children = dir == null ? null : dir.listFiles();
    if (children == null)
    {
      return;
    }
    for (File child : children)
    {
      if (filter == null || filter.accept(child))
      {
        paths.add(child.getAbsolutePath());
      }
      if (child.isDirectory())
      {
        collect(child, filter, paths);
      }
    }
  }
}
