/*
 * Stand-in of the course-management server's reference to a stored file (its path).
 */
package blackboard.data;

import java.io.Serializable;

public class BbFile implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final BbFile UNSET_FILE = new BbFile(null);

  private final String _path;

  public BbFile(String path)
  {
    _path = path;
  }

  public String getPath()
  {
    return _path;
  }

  /** The last part of the path (the file's name); "" for a file without path. */
  public String getFilename()
  {
    if (_path == null)
    {
      return "";
    }
    int i = Math.max(_path.lastIndexOf('/'), _path.lastIndexOf('\\'));
    return _path.substring(i + 1);
  }
}
