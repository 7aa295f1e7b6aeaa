/*
 * Lazily created singleton that reads and writes the current user's content system settings as
 * user registry entries, one for the home page and one for the workflow notification opt-out. The
 * user id comes from the current platform context on each call. The home page is stored as the
 * string from CSHomePage.getRegistryValue and rebuilt with CSHomePage.createFromRegistrySetting.
 * The opt-out is stored via Boolean.toString and read back with Boolean.valueOf.
 */
package blackboard.cms.personalsettings;

import blackboard.cms.util.UserRegistryEntryManager;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

public final class PersonalSettingsManager
{

  private PersonalSettingsManager()
  {
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static PersonalSettingsManager getInstance()
  {
    if(_instance == null)
      _instance = new PersonalSettingsManager();

    return _instance;
  }

  /**
   * returns the CSHome page setting
   * 
   * @return Null if there is not one
   * @throws PersistenceException
   */
  public CSHomePage getCSHomePage() throws PersistenceException
  {
    final String registrySetting = getRegistrySetting(getUserId(), CS_HOME_PAGE_SETTING_NAME);

    CSHomePage homePage = null;

    if(registrySetting != null)
    {
      try
      {
        // Only HomePageNotFoundException is swallowed; other runtime failures from rebuilding the
        // page reach the caller.
        homePage = CSHomePage.createFromRegistrySetting(registrySetting);
      }
      catch(HomePageNotFoundException hpnfe)
      {
        // Use default, can occur when folders are deleted or content areas are disabled
      }
    }
    return homePage;
  }

  public boolean getWorkflowNotificationOptOut()
  {
    return getWorkflowNotificationOptOut(getUserId());
  }

  public boolean getWorkflowNotificationOptOut(Id userId)
  {
    try
    {
      final String registrySetting = getRegistrySetting(userId, CS_WORKFLOW_NOTIFICATIONS_SETTING_NAME);

      // Boolean.valueOf gives true only for "true", ignoring case, so any other stored text reads
      // as not opted out.
      return registrySetting == null ? false : Boolean.valueOf(registrySetting);
    }
    catch(PersistenceException e)
    {
      // A persistence failure is logged and treated as not opted out rather than thrown.
      _log.logError("Could not get the workflow notification opt-out setting for user: " + userId, e);
      return false;
    }
  }

  public void setWorklfowNotificationsOptOut(boolean suppress) throws PersistenceException
  {
    saveRegistrySetting(Boolean.toString(suppress), getUserId(), CS_WORKFLOW_NOTIFICATIONS_SETTING_NAME);
  }

  private String getRegistrySetting(Id userId, String registryKey) throws PersistenceException
  {
    final UserRegistryEntry regEntry = UserRegistryEntryManager.loadByUserIdAndKey(userId, registryKey);

    String regEntryValue = null;

    if(regEntry != null)
    {
      regEntryValue = regEntry.getValue();
    }
    return regEntryValue;
  }

  public void setCSHomePage(UserRequest userRequest) throws PersistenceException
  {
    // valueOf throws IllegalStateException for an invalid combination of path and id, so nothing
    // is saved in that case.
    CSHomePage csHomePage = CSHomePage.valueOf(userRequest.getFolderPath(), userRequest.getBookMarkId());
    saveRegistrySetting(csHomePage.getRegistryValue(), getUserId(), CS_HOME_PAGE_SETTING_NAME);
  }

  private Id getUserId()
  {
    final ContextManager cm = ContextManagerFactory.getInstance();
    return cm.getContext().getUserId();
  }

  private void removeRegistrySetting(Id userId) throws PersistenceException
  {
    // Deletes only the home page entry; the workflow opt-out entry stays.
    UserRegistryEntryManager.deleteByUserIdAndKey(userId, CS_HOME_PAGE_SETTING_NAME);
  }

  private void saveRegistrySetting(String homePageInfo, Id userId, String registryKey) throws PersistenceException
  {
    // Updates this user's existing entry for the key when there is one and otherwise creates a new
    // one, so saving twice updates rather than adds an entry.
    UserRegistryEntry regEntry = UserRegistryEntryManager.loadByUserIdAndKey(userId, registryKey);

    if(regEntry != null)
    {
      regEntry.setValue(homePageInfo);
    }
    else
    {
      regEntry = new UserRegistryEntry(registryKey, homePageInfo);
      regEntry.setUserId(userId);
    }
    UserRegistryEntryManager.save(regEntry);
  }

  public void removeCSHomePage() throws PersistenceException
  {
    removeRegistrySetting(getUserId());
  }

  private static PersonalSettingsManager _instance;
  private static final String CS_HOME_PAGE_SETTING_NAME = "bbcms_userpref_homepage";
  private static final String CS_WORKFLOW_NOTIFICATIONS_SETTING_NAME = "bbcms_suppress_workflow_notifications";
  private static final LogService _log = LogServiceFactory.getInstance();
  
}
