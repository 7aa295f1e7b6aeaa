/*
 * Declares the per-area recycle-bin settings and a lookup from an area's top-level directory name
 * to its setting object. The five instances are built once in a static block and are shared by
 * every caller.
 */
package blackboard.cms.recyclebin;

import blackboard.cms.bridelin.impl.BridelinData;

import java.util.HashMap;
import java.util.Map;

public interface RecycleBinSetting
{
  /**
   * Passed to changeRecycleBinStatus to choose between enabling and disabling.
   */
  enum ActivateAction
  {
    ACTIVATE, DEACTIVATE
  }

  public boolean getPendingStatus();
  public void setPendingStatus(boolean isPending);
  public void changeRecycleBinStatus(ActivateAction action, String quota) throws Exception;
  public void updateQuota(String quota) throws Exception;
  public boolean getConvertStatus();
  public void setConvertStatus(boolean status);
  public boolean getRecycleBinStatus();
  public void setRecycleBinStatus(boolean status);
  public String getContentAreaPath();
  public void setRecycleBinDefaultQuota(String quota);
  public String getRecycleBinDefaultQuota();
  public String getRecycleBinNameKey();


  /**
   * Looks up the setting for a content area's top level directory.
   */
  static class Default
  {

    /**
     * Keyed by top-level directory name. If two areas had the same name, the later put would
     * replace the earlier one.
     */
    private final static Map<String, RecycleBinSetting> settingMap = new HashMap<String, RecycleBinSetting>();

    static
    {
      settingMap.put(BridelinData.Users.getTLDName(), new UserRecycleBinSetting());
      settingMap.put(BridelinData.Courses.getTLDName(), new CourseRecycleBinSetting());
      settingMap.put(BridelinData.Orgs.getTLDName(), new OrganizationRecycleBinSetting());
      settingMap.put(BridelinData.Inst.getTLDName(), new InstitutionRecycleBinSetting());
      settingMap.put(BridelinData.Library.getTLDName(), new LibraryRecycleBinSetting());
    }

    /**
     * Returns null for any path other than the five keys, and the callers in this package use the
     * result without checking.
     */
    public static RecycleBinSetting getInstance(String path)
    {
      return settingMap.get(path);
    }
  }
}
