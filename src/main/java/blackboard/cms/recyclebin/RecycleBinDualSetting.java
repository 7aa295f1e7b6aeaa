/*
 * Implements settings for areas whose recycle bin can be one shared bin or individual bins. Every
 * flag and the default quota are read and written through the ContentSystemSettings.RecycleBin
 * entry that the subclass picks. The actual switching goes to the RecycleBinManager singleton, and
 * the converted flag decides which manager call is used.
 */
package blackboard.cms.recyclebin;

import blackboard.platform.contentsystem.service.ContentSystemSettings;

/**
 * Used by User, Course and Organization recycle bins, since they can be either shared or
 * individual.
 */
public abstract class RecycleBinDualSetting implements RecycleBinSetting
{
  /**
   * Taken from the manager singleton, so every setting instance uses the same manager.
   */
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
  public boolean getConvertStatus()
  {
    return getRecycleBinType().getIsConverted();
  }

  @Override
  public void setConvertStatus(boolean status)
  {
    getRecycleBinType().setIsConverted(status);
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

  @Override
  public void changeRecycleBinStatus(ActivateAction action, String quota) throws Exception
  {
    // Activation does not check the converted flag. QueuedActivationOperation sets that flag
    // afterwards when the call succeeds.
    if (action == ActivateAction.ACTIVATE)
    {
      //Activation always goes through the individual recycle bins
      _manager.changeIndividualRecycleBinStatus(getContentAreaPath(), quota, true);
    }
    else
    {
      //If individual existed, then we're deactivating individual, otherwise we disable shared
      if(getConvertStatus())
      {
        _manager.changeIndividualRecycleBinStatus(getContentAreaPath(), quota, false);
      }
      else
      {
        _manager.changeSharedRecycleBinStatus(getContentAreaPath(), quota, false);
      }
    }
  }

  @Override
  public void updateQuota(String quota) throws Exception
  {
    // When converted, only the individual quota is updated. Otherwise the shared bin is reapplied
    // with the new quota and its current availability, so its enabled state is kept.
    if(getConvertStatus())
    {
      _manager.updateIndividualQuotaSetting(getContentAreaPath(), quota);
    }
    else
    {
      _manager.changeSharedRecycleBinStatus(getContentAreaPath(), quota, getRecycleBinStatus());
    }
  }
}
