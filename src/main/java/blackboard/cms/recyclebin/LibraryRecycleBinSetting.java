/*
 * Gives the library area's top-level directory, name key and Library settings entry to
 * RecycleBinSingleSetting. This area's bin is therefore always handled as one shared bin and is
 * never converted.
 */
package blackboard.cms.recyclebin;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

public class LibraryRecycleBinSetting extends RecycleBinSingleSetting
{
  private static final String _contentAreaPath = BridelinData.Library.getTLDName();

  public String getContentAreaPath()
  {
    return _contentAreaPath;
  }

  public String getRecycleBinNameKey()
  {
    return "admin.settings.recyclebin.name.lib";
  }

  @Override
  protected ContentSystemSettings.RecycleBin getRecycleBinType()
  {
    return ContentSystemSettings.RecycleBin.Library;
  }

}
