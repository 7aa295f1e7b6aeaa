/*
 * Folder home page with two construction paths. From a folder path, it checks that the content
 * area is enabled and then resolves the folder's entry id. From a stored entry id, it resolves the
 * path back and rejects disabled content areas. The entry id goes into the registry value, while
 * the path is shown and used as the home page state.
 */
package blackboard.cms.personalsettings;

import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.managecontentarea.DisabledContentAreaException;

public final class FolderCSHomePage extends CSHomePage
{
	private String _entryID;
	
	private String _folderPath;

	public void   setFolderEntryID(String entryID)
	{
	  _entryID = entryID;
	}
  public void   setFolderPath(String folderPath) 
  {
    _folderPath = folderPath;
  }

  
	private FolderCSHomePage()
  {
  }
	
	private FolderCSHomePage(String folderPath)
  {
    if(!ContentAreaUtil.isContentAreaEnabled(folderPath))
      throw new DisabledContentAreaException(folderPath);
    
	  _folderPath  = folderPath;
    _entryID = CSUtils.findFolderEntryIDByFolderPath(folderPath);
  }
	

  @Override
  public String getRegistryValue()
  {
    return CSHOME_PAGE_TYPE.FOLDER.toString()+":"+_entryID;
  }

  @Override
  public String getDisplayValue()
  {
    return _folderPath;
  }

  public String constructHomePageState(String id, String folderPath)
  {
    return folderPath;
  }

  @Override
  public CSHOME_PAGE_TYPE getHomePageType()
  {
    return CSHOME_PAGE_TYPE.FOLDER;
  }
  
  public static CSHomePage createfromFolderPath(String folderPath)
  {
    return new FolderCSHomePage(folderPath);
  }
  
  public static CSHomePage createfromFolderID(String folderID)
  {
    FolderCSHomePage homePage = new FolderCSHomePage();
    homePage.setFolderEntryID(folderID);
    homePage.setFolderPath(CSUtils.findFolderPathByFolderEntryID(folderID));
    // findFolderPathByFolderEntryID returns null for a disabled content area, so this check on the
    // resolved path turns that case into HomePageNotFoundException.
    if(!ContentAreaUtil.isContentAreaEnabled(homePage.getDisplayValue()))
      throw new HomePageNotFoundException("Home page content area was disabled "+homePage.getDisplayValue());
    return homePage;
  }

  @Override
  public String getId()
  {
    return _entryID;
  }
}
