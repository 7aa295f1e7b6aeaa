/*
 * Ties the organization area's top-level directory, its display-name bundle key and the
 * Organization settings entry to the shared-or-individual behaviour inherited from
 * RecycleBinDualSetting.
 */
package blackboard.cms.recyclebin;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

public class OrganizationRecycleBinSetting extends RecycleBinDualSetting
{
  private static final String _contentAreaPath = BridelinData.Orgs.getTLDName();

  public String getContentAreaPath()
  {
    return _contentAreaPath;
  }

  public String getRecycleBinNameKey()
  {
    return "admin.settings.recyclebin.name.org";
  }

  @Override
  protected ContentSystemSettings.RecycleBin getRecycleBinType()
  {
    return ContentSystemSettings.RecycleBin.Organization;
  }

}
