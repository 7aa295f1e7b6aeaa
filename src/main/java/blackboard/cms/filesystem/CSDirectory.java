package blackboard.cms.filesystem;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.platform.api.PublicAPI;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

@PublicAPI
public class CSDirectory extends CSEntry
{
  public static final long NO_QUOTA = -1;
  
  /**
   * True if this is a custom directory 
   */
  public boolean isCustomDirectory()
  {
    return false;
  }
  
  /**
   * Return the quota for this dir
   */
  public long getQuota()
  {
    return _fsd.getDirectoryQuota();
  }
  
  /**
   * Set the quota for this dir
   * @throws CSFileSystemException
   */
  public void setQuota(long quota)
    throws CSFileSystemException
  {
    try {
      _fsd.setQuota(quota);
    }
    catch (Exception e) {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Query the amount of room remaining in the directory's quota
   * @return the quota
   * @throws CSFileSystemException
   */
  public long getAvailableQuota()
    throws CSFileSystemException
  {
    try
    {
      return _fsd.getAvailableDirectoryQuota();
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * True if this dir has a quota
   * @return boolean
   * @throws CSFileSystemException
   */
  public boolean isQuotaLimited()
    throws CSFileSystemException
  {
    try
    {
      return _fsd.getAvailableDirectoryQuota() != Long.MAX_VALUE;
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Get the contents of this directory
   * @return List<CsEntry> the contents
   * @throws CSFileSystemException
   */
  public List<CSEntry> getDirectoryContents()
    throws CSFileSystemException
  {
    try {
      
      // If we are superuser we need to use the super user call on the fsd.
      // Otherwise we are filtering.
      CSContext csContext = getCSContext();
      FileSystemEntry[] fseChildren;
      // The superuser flag is read on every call, so changing it on the context changes later
      // listings.
      if(csContext.isSuperUser())
        fseChildren = _fsd.getDirectoryContents(false, false);
      else
        fseChildren = _fsd.getReadableDirectoryContents(false, false);

      List<CSEntry> children = new ArrayList<CSEntry>();
      // Each child shares this directory's context; an empty directory gives an empty list, never
      // null.
      for (FileSystemEntry element : fseChildren)
      {
        children.add(CSEntry.createFromFileSystemEntry(element, csContext));
      }
      return children;
    }
    catch (Exception e) {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
  /**
   * Holds the directory type next to the base entry so directory calls need no cast;
   * package-visible so CSCustomDirectory can use it.
   */
  FileSystemDirectory _fsd;
  
  /*package*/ CSDirectory(FileSystemDirectory fsd, CSContext csContext)
  {
    super(fsd, csContext);
    _fsd = fsd;
  }
}
