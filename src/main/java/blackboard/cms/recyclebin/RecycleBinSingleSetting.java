/*
 * Implements settings for areas that only ever have a shared recycle bin. The pending flag,
 * availability and default quota live in the subclass's ContentSystemSettings.RecycleBin entry.
 * Status and quota changes go to the shared-bin calls of the RecycleBinManager singleton.
 */
package blackboard.cms.recyclebin;

import blackboard.platform.contentsystem.service.ContentSystemSettings;

/**
 * Used by Library and Institution since recycle bins for these areas will
 * never be 'individual'
 */
public abstract class RecycleBinSingleSetting implements RecycleBinSetting
{
  protected RecycleBinManager _manager = RecycleBinManager.Default.getInstance();

  protected abstract ContentSystemSettings.RecycleBin getRecycleBinType();

  @Override
  public boolean getPendingStatus()
  {
    return getRecycleBinType().getHasPendingOperation();
  }

  @Override
  public void setPendingStatus(boolean status)
  {
    getRecycleBinType().setHasPendingOperation(status);
  }

  @Override
  public boolean getRecycleBinStatus()
  {
    return getRecycleBinType().isAvailable();
  }

  @Override
  public void setRecycleBinStatus(boolean status)
  {
    getRecycleBinType().setIsAvailable(status);
  }

  @Override
  public String getRecycleBinDefaultQuota()
  {
    return getRecycleBinType().getDefaultQuota();
  }

  @Override
  public void setRecycleBinDefaultQuota(String quota)
  {
    getRecycleBinType().setDefaultQuota(quota);
  }

  /**
   * Always false, so code that branches on conversion, such as the task titles and messages,
   * treats these areas as shared.
   */
  @Override
  public boolean getConvertStatus()
  {
    return false;
  }

  /**
   * Ignored, so the convert step in QueuedActivationOperation has no effect on these areas.
   */
  @Override
  public void setConvertStatus(boolean status)
  {}

  @Override
  public void changeRecycleBinStatus(ActivateAction action, String quota) throws Exception
  {
    // Both actions map to a single shared call, with the boolean true only for ACTIVATE.
    _manager.changeSharedRecycleBinStatus(getContentAreaPath(), quota, action == ActivateAction.ACTIVATE);
  }

  @Override
  public void updateQuota(String quota) throws Exception
  {
    _manager.updateSharedQuotaSetting(getContentAreaPath(), quota);
  }
}
