/*
 * Holds a user's home page choice from a form and decides whether to save it as a custom page by
 * comparing it with the state the form showed before.
 */
package blackboard.cms.personalsettings;

import blackboard.persist.PersistenceException;
import blackboard.util.StringUtil;

public class UserRequest
{
  private final String _folderPath;
  private final String _bookmarkId;
  private final boolean _useSystemDefault;
  private final String _previousHomePageState;

  public UserRequest(String folderPath, String bookmarkId, Boolean useSystemDefault, String previousHomePageState)
  {
    _folderPath = folderPath;
    _bookmarkId = bookmarkId;
    // useSystemDefault is unboxed here, so it must not be null.
    _useSystemDefault = useSystemDefault;
    _previousHomePageState = previousHomePageState;
  }

  public boolean isChangingCSHomePageToSystemDefault()
  {
    return _useSystemDefault && StringUtil.notEmpty(_folderPath);
  }

  public boolean isSavingCustomCSHomePage()
  {
    // nothing to save without a folder path or a bookmark id
    if(StringUtil.isEmpty(_folderPath) && StringUtil.isEmpty(_bookmarkId))
      return false;
    return !_useSystemDefault && hasHomePageChanged();
  }

  private boolean hasHomePageChanged()
  {
    // No previous state counts as a change, and so does a stored page that no longer resolves.
    if(StringUtil.isEmpty(_previousHomePageState))
    {
      return true;
    }
    try
    {
      return !(_previousHomePageState.equals(getHomePageState()));
    }
    catch(HomePageNotFoundException e)
    {
      return true;
    }
  }

  public String getHomePageState()
  {
    try
    {
      final CSHomePage csHomePage = PersonalSettingsManager.getInstance().getCSHomePage();
      
      if(csHomePage == null)
      {
        return null;
      }
      
      // The saved page's type formats this request's values: a saved folder or listing page gives
      // back the folder path, and a saved bookmark gives bookmarkId_folderPath. A null result
      // makes hasHomePageChanged report a change.
      return csHomePage.constructHomePageState(_bookmarkId, _folderPath);
    }
    catch(PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public String getFolderPath()
  {
    return _folderPath;
  }

  public String getBookMarkId()
  {
    return _bookmarkId;
  }

  public boolean isSavingSystemDefaultAsHomePage()
  {
    return _useSystemDefault;
  }

  

}
