package blackboard.cms.recyclebin;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

/**
 * RecycleBin setting class for users.
 *
 */
public class UserRecycleBinSetting extends RecycleBinDualSetting
{
  /**
   * This top level directory name is also the key RecycleBinSetting.Default uses to look up this
   * setting.
   */
  private static final String _contentAreaPath = BridelinData.Users.getTLDName();

  public String getContentAreaPath()
  {
    return _contentAreaPath;
  }

  public String getRecycleBinNameKey()
  {
    return "admin.settings.recyclebin.name.user";
  }

  @Override
  protected ContentSystemSettings.RecycleBin getRecycleBinType()
  {
    return ContentSystemSettings.RecycleBin.User;
  }

}
