/*
 * Stand-in of the course-management server's path resolver for links relative to a folder path
 * ('/' separated, e.g. "/courses/C1/unit1").
 */
package blackboard.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePath
{
  private final List<String> _base;

  public FilePath(String basePath)
  {
    _base = segments(basePath);
  }

  /** Whether the link starts at the root ("/..."). */
  public static boolean isRootRelative(String link)
  {
    return link != null && link.trim().startsWith("/");
  }

  /** The folder path joined with the relative link, ".." and "." resolved; no leading slash. */
  public String resolveUpwardsDirectoryTraversal(String relativeLink)
  {
    List<String> path = new ArrayList<String>(_base);
    for (String s : relativeLink.replace('\\', '/').split("/", -1))
    {
      if (s.equals(".."))
      {
        if (!path.isEmpty())
        {
          path.remove(path.size() - 1);
        }
      }
      else if (s.length() > 0 && !s.equals("."))
      {
        path.add(s);
      }
    }
    return StringUtil.join(path, "/");
  }

  /** The path of an absolute path ("/a/b/c") relative to the folder path (e.g. "../b/c"). */
  public String convertToRelativePath(String absolutePath)
  {
    List<String> target = segments(absolutePath);
    int common = 0;
    while (common < _base.size() && common < target.size() && _base.get(common).equals(target.get(common)))
    {
      common++;
    }
    List<String> rel = new ArrayList<String>();
    for (int i = common; i < _base.size(); i++)
    {
      rel.add("..");
    }
    rel.addAll(target.subList(common, target.size()));
    return StringUtil.join(rel, "/");
  }

  private static List<String> segments(String path)
  {
    List<String> list = new ArrayList<String>();
    if (path != null)
    {
      for (String s : Arrays.asList(path.replace('\\', '/').split("/")))
      {
        if (s.length() > 0 && !s.equals("."))
        {
          list.add(s);
        }
      }
    }
    return list;
  }
}
