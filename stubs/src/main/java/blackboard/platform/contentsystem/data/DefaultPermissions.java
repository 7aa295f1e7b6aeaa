/*
 * Stand-in of the course-management server's content-system permission set (read, write, delete, manage).
 */
package blackboard.platform.contentsystem.data;

public class DefaultPermissions
{
  private final boolean _read;
  private final boolean _write;
  private final boolean _delete;
  private final boolean _manage;

  public DefaultPermissions(boolean read, boolean write, boolean delete, boolean manage)
  {
    _read = read;
    _write = write;
    _delete = delete;
    _manage = manage;
  }

  /** "none" or any subset of the letters "rwdm"; null or empty means none. */
  public static DefaultPermissions fromExternalString(String perms)
  {
    String s = perms == null ? "" : perms.trim().toLowerCase();
    if (s.equals("none"))
    {
      s = "";
    }
    return new DefaultPermissions(s.indexOf('r') >= 0, s.indexOf('w') >= 0, s.indexOf('d') >= 0,
                                  s.indexOf('m') >= 0);
  }

  public boolean getRead()
  {
    return _read;
  }

  public boolean getWrite()
  {
    return _write;
  }

  public boolean getDelete()
  {
    return _delete;
  }

  public boolean getManage()
  {
    return _manage;
  }
}
