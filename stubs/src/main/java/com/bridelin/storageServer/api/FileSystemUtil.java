// Stand-in of the Bridelin storage server: helpers for entry paths ("/courses/C1/file.txt").
package com.bridelin.storageServer.api;

import java.util.ArrayList;
import java.util.List;

public class FileSystemUtil
{
  /** Characters an entry name may not contain (besides control characters). */
  static final String INVALID_NAME_CHARACTERS = "/\\:*?\"<>|";

  /** The segments of a path: "/courses/C1/a.txt" gives {"courses", "C1", "a.txt"}. */
  public static String[] parseName(String path)
  {
    List<String> segments = new ArrayList<String>();
    if (path != null)
    {
      for (String segment : path.split("/"))
      {
        if (segment.length() > 0)
        {
          segments.add(segment);
        }
      }
    }
    return segments.toArray(new String[segments.size()]);
  }

  /** The path in its plain form: one leading slash, no doubled or trailing slashes; "/" for the root. */
  public static String normalize(String path)
  {
    StringBuilder sb = new StringBuilder();
    for (String segment : parseName(path))
    {
      sb.append('/').append(segment);
    }
    return sb.length() == 0 ? "/" : sb.toString();
  }

  public static String getBaseName(String path)
  {
    String[] segments = parseName(path);
    return segments.length == 0 ? "" : segments[segments.length - 1];
  }

  /** The path of the parent directory; "/" for top-level directories. IllegalArgumentException: not a full path. */
  public static String getParentFullName(String path)
  {
    if (path == null || !path.startsWith("/"))
    {
      throw new IllegalArgumentException("Not a full path: " + path);
    }
    String normal = normalize(path);
    int slash = normal.lastIndexOf('/');
    return slash <= 0 ? "/" : normal.substring(0, slash);
  }

  /** "/courses" for "/courses/C1/a.txt". */
  public static String getTopLevelDirectory(String path)
  {
    String[] segments = parseName(path);
    return segments.length == 0 ? "/" : "/" + segments[0];
  }

  public static String stripTrailingSlash(String path)
  {
    String stripped = path;
    while (stripped.length() > 1 && stripped.endsWith("/"))
    {
      stripped = stripped.substring(0, stripped.length() - 1);
    }
    return stripped;
  }

  public static String removeInvalidEntryNameCharacters(String name)
  {
    StringBuilder sb = new StringBuilder();
    for (char c : name.toCharArray())
    {
      if (isValidNameCharacter(c))
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  static boolean isValidNameCharacter(char c)
  {
    return c >= ' ' && c != 127 && INVALID_NAME_CHARACTERS.indexOf(c) < 0;
  }

  /** The path of a child of a directory. */
  static String child(String parentPath, String name)
  {
    return "/".equals(parentPath) ? "/" + name : parentPath + "/" + name;
  }
}
