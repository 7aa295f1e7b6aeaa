/*
 * Gives the institution area's top-level directory, name key and Institution settings entry to
 * RecycleBinSingleSetting. This area's bin is therefore always handled as one shared bin and is
 * never converted.
 */
package blackboard.cms.recyclebin;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

public class InstitutionRecycleBinSetting extends RecycleBinSingleSetting
{
  private static final String _contentAreaPath = BridelinData.Inst.getTLDName();

  public String getContentAreaPath()
  {
    return _contentAreaPath;
  }

  public String getRecycleBinNameKey()
  {
    return "admin.settings.recyclebin.name.inst";
  }

  @Override
  protected ContentSystemSettings.RecycleBin getRecycleBinType()
  {
    return ContentSystemSettings.RecycleBin.Institution;
  }

}
