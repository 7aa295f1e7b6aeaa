/*
 * Stand-in of the course-management server's user account: a row of users.
 */
package blackboard.data.user;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class User extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(User.class);

  /** User name of the host's guest account. */
  public static final String GUEST_USER_NAME = "guest";

  public User()
  {
    _bbAttributes.setString("UserName", null);
    _bbAttributes.setString("Password", null);
    _bbAttributes.setString("GivenName", null);
    _bbAttributes.setString("FamilyName", null);
    _bbAttributes.setString("MiddleName", null);
    _bbAttributes.setString("OtherName", null);
    _bbAttributes.setString("Suffix", null);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("JobTitle", null);
    _bbAttributes.setString("Email", null);
    _bbAttributes.setString("StudentId", null);
    _bbAttributes.setString("BatchUid", null);
    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("SystemRole", SystemRole.DEFAULT);
    _bbAttributes.setBoolean("IsAvailable", Boolean.TRUE);
    _bbAttributes.setBoolean("IsInfoPublic", Boolean.TRUE);
    _bbAttributes.setInteger("RowStatus", 0);
  }

  public String getUserName()
  {
    return _bbAttributes.getSafeString("UserName");
  }

  public String getPassword()
  {
    return _bbAttributes.getSafeString("Password");
  }

  public String getGivenName()
  {
    return _bbAttributes.getSafeString("GivenName");
  }

  public String getFamilyName()
  {
    return _bbAttributes.getSafeString("FamilyName");
  }

  public String getEmailAddress()
  {
    return _bbAttributes.getSafeString("Email");
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString("BatchUid");
  }

  public SystemRole getSystemRole()
  {
    return (SystemRole) _bbAttributes.getBbEnum("SystemRole");
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public boolean isGuest()
  {
    return GUEST_USER_NAME.equals(getUserName());
  }

  /** A system (administrative) role; its identifier is what users.system_role holds. */
  public static final class SystemRole extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    /**
     * This stub defines only these four system roles, while the server defines many more, such as
     * the course creator and support roles. getValues and fromFieldName here know nothing of any
     * other role.
     */
    public static final SystemRole SYSTEM_ADMIN = new SystemRole("SYSTEM_ADMIN", "System Administrator");
    public static final SystemRole USER = new SystemRole("USER", "User");
    public static final SystemRole GUEST = new SystemRole("GUEST", "Guest");
    public static final SystemRole NONE = new SystemRole("NONE", "None");

    public static final SystemRole DEFAULT = (SystemRole) defineDefault(NONE);

    private final String _displayName;

    private SystemRole(String name, String displayName)
    {
      super(name);
      _displayName = displayName;
    }

    public String getIdentifier()
    {
      return getName();
    }

    public String getDisplayName()
    {
      return _displayName;
    }

    public static SystemRole[] getValues()
    {
      return (SystemRole[]) BbEnum.getValues(SystemRole.class);
    }

    /** The role of the given name; IllegalArgumentException if there is none. */
    public static SystemRole fromFieldName(String name)
    {
      return BbEnum.fromFieldName(name, SystemRole.class);
    }
  }
}
