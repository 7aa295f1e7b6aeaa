/*
 * Stand-in of the course-management server's content-system settings: which content areas, features and tools
 * are available, recycle bins, quotas and role permissions. Values come from the settings file (keys
 * bbconfig.cs.*); a value changed at run time is kept in the system registry (database), which then wins.
 */
package blackboard.platform.contentsystem.service;

import blackboard.data.course.CourseMembership;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.data.role.PortalRole;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.data.DefaultPermissions;
import blackboard.platform.security.CourseRole;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentSystemSettings
{
  private static final String PREFIX = "bbconfig.cs.";
  private static final String NOT_STORED = "\u0000";
  private static final Map<String, String> STORED = new ConcurrentHashMap<String, String>();

  private static String get(String key, String defaultValue)
  {
    String value = ConfigurationServiceFactory.getInstance().getBbProperty(PREFIX + key);
    return value == null ? defaultValue : value.trim();
  }

  private static boolean getBoolean(String key)
  {
    return Boolean.parseBoolean(get(key, "false"));
  }

  /** A setting that may be changed at run time (read from the registry once per process). */
  private static String getStored(String key, String defaultValue)
  {
    String value = STORED.get(key);
    if (value == null)
    {
      value = SystemRegistryUtil.getString(PREFIX + key, NOT_STORED);
      STORED.put(key, value);
    }
    return value.equals(NOT_STORED) ? get(key, defaultValue) : value;
  }

  private static boolean getStoredBoolean(String key)
  {
    return Boolean.parseBoolean(getStored(key, "false"));
  }

  private static void setStored(String key, String value)
  {
    String v = value == null ? "" : value;
    SystemRegistryUtil.setString(PREFIX + key, v);
    STORED.put(key, v);
  }

  /** Content areas (top-level directories) of the content system. */
  public enum Area
  {
    Course("course"), Organization("organization"), User("user"), Institution("institution"),
    Library("library"), EReserve("ereserve");

    private final String _key;

    Area(String key)
    {
      _key = "area." + key + ".";
    }

    public boolean isAvailable()
    {
      return getStoredBoolean(_key + "available");
    }

    public void setIsAvailable(boolean available)
    {
      setStored(_key + "available", String.valueOf(available));
    }

    public boolean getAllowAddContent()
    {
      return getStoredBoolean(_key + "addcontent");
    }

    public void setAllowAddContent(boolean allow)
    {
      setStored(_key + "addcontent", String.valueOf(allow));
    }

    public boolean getShouldRenderFullPath()
    {
      return getBoolean(_key + "fullpath");
    }
  }

  public enum Feature
  {
    Artifacts("artifacts"), ArtifactDiscover("artifactdiscover"), Statistics("statistics");

    private final String _key;

    Feature(String key)
    {
      _key = "feature." + key + ".available";
    }

    public boolean isAvailable()
    {
      return getBoolean(_key);
    }
  }

  public enum Tool
  {
    Bookmarks("bookmarks"), Metadata("metadata"), Portfolio("portfolio"), Search("search"),
    VirtualHardDrive("virtualharddrive");

    private final String _key;

    Tool(String key)
    {
      _key = "tool." + key + ".available";
    }

    public boolean isAvailable()
    {
      return getBoolean(_key);
    }
  }

  /** Tools whose use may be limited to some portal roles. */
  public enum RoleAuthorizedTool
  {
    LearningObjectCatalog("loc"), LearningObjectCatalogManagement("locmanagement"),
    LearningObjectCatalogOptions("locoptions"), Portfolio("portfolio"), VirtualHardDrive("virtualharddrive");

    private final String _key;

    RoleAuthorizedTool(String key)
    {
      _key = "roletool." + key + ".";
    }

    public boolean isAvailable()
    {
      return getBoolean(_key + "available");
    }

    /** Whether only the listed portal roles may use the tool. */
    public boolean getAuthorizationByRole()
    {
      return getBoolean(_key + "byrole");
    }

    /** Whether one of the given portal roles is among the tool's roles (setting: comma-separated role ids). */
    public boolean getIsAuthorizedByAnyRole(List<PortalRole> roles)
    {
      if (roles == null)
      {
        return false;
      }
      String allowed = "," + get(_key + "roles", "").replace(" ", "") + ",";
      for (PortalRole role : roles)
      {
        if (role != null && allowed.contains("," + role.getRoleID() + ","))
        {
          return true;
        }
      }
      return false;
    }
  }

  /** Default permissions of course roles on new course (or organisation) folders, by role identifier. */
  public enum RolePermissions
  {
    Course("course"), Organization("organization");

    private final String _key;

    RolePermissions(String key)
    {
      _key = "permissions." + key + ".";
    }

    /** Setting: "rwdm", a subset of it, or "none". */
    public DefaultPermissions getDefaultPermissions(CourseMembership.Role role)
    {
      return DefaultPermissions.fromExternalString(get(_key + "default." + role.getIdentifier(), "none"));
    }

    public boolean getHasFullFilePermissions(CourseRole role)
    {
      return getBoolean(_key + "fullfile." + role.getIdentifier());
    }
  }

  /** Recycle bins of the content areas. Quotas are in MB, "-1" for none. */
  public enum RecycleBin
  {
    Course("course"), Organization("organization"), User("user"), Institution("institution"),
    Library("library");

    private final String _key;

    RecycleBin(String key)
    {
      _key = "recyclebin." + key + ".";
    }

    public boolean isAvailable()
    {
      return getStoredBoolean(_key + "available");
    }

    public void setIsAvailable(boolean available)
    {
      setStored(_key + "available", String.valueOf(available));
    }

    /** Whether the area uses one recycle bin per home folder instead of a shared one. */
    public boolean getIsConverted()
    {
      return getStoredBoolean(_key + "converted");
    }

    public void setIsConverted(boolean converted)
    {
      setStored(_key + "converted", String.valueOf(converted));
    }

    public boolean getHasPendingOperation()
    {
      return getStoredBoolean(_key + "pending");
    }

    public void setHasPendingOperation(boolean pending)
    {
      setStored(_key + "pending", String.valueOf(pending));
    }

    public String getDefaultQuota()
    {
      return getStored(_key + "quota", "-1");
    }

    public void setDefaultQuota(String quota)
    {
      setStored(_key + "quota", quota);
    }
  }

  /** Document stores of the content areas. Quotas are in bytes, -1 for none. */
  public enum Docstore
  {
    Course("course", RecycleBin.Course), Organization("organization", RecycleBin.Organization),
    User("user", RecycleBin.User), Institution("institution", RecycleBin.Institution),
    Library("library", RecycleBin.Library), Internal("internal", null);

    private final String _key;
    private final RecycleBin _recycleBin;

    Docstore(String key, RecycleBin recycleBin)
    {
      _key = "docstore." + key + ".";
      _recycleBin = recycleBin;
    }

    /** Name of the recycle-bin folder inside a content area or home folder. */
    public static String getRecycleBinName()
    {
      return get("recyclebin.name", "Recycle Bin");
    }

    public long getDefaultQuotaBytes()
    {
      return Long.parseLong(get(_key + "quota", "-1"));
    }

    /** The quota of the given portal role, else the store's default quota. */
    public long getDefaultQuotaBytesByRole(String roleId)
    {
      return Long.parseLong(get(_key + "quota." + roleId, String.valueOf(getDefaultQuotaBytes())));
    }

    /** The store's recycle bin; null for the internal store. */
    public RecycleBin getRecycleBin()
    {
      return _recycleBin;
    }
  }
}
