package blackboard.cms.filesystem;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.bridelin.FileSystemEntryProcessor;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.platform.api.PublicAPI;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory reported as custom: its quota can be read but never set, and a non-superuser listing
 * is filtered through a processor callback.
 */
@PublicAPI
public class CSCustomDirectory extends CSDirectory
{
  /*package*/ CSCustomDirectory(FileSystemDirectory fsd, CSContext csContext)
  {
    super(fsd, csContext);
  }

  @Override
  public boolean isCustomDirectory()
  {
    return true;
  }
  
  /**
   * Return the quota for this dir
   * @return 
   */
  public long getQuota()
  {
    return _fsd.getDirectoryQuota();
  }
  
  /**
   * Set the quota for this dir
   * @param quota
   * @throws CSFileSystemException
   */
  public void setQuota(long quota)
    throws CSFileSystemException
  {
      // Always throws, whatever value is passed.
      throw new CSFileSystemException("Cannot set quota on a custom directory.");
  }

  /**
   * Query the amount of room remaining in the directory's quota
   * @return long 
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
      // Long.MAX_VALUE means no limit; any other value counts as limited, including 0.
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
      final CSContext csContext = getCSContext();
      // Final so the anonymous processor below can add to it; an empty directory gives an empty
      // list, never null.
      final List<CSEntry> children = new ArrayList<CSEntry>();
      if(csContext.isSuperUser())
      {
        // Superuser lists every child with no permission filtering.
        for (FileSystemEntry element : _fsd.getDirectoryContents(false, false))
        {
          children.add(CSEntry.createFromFileSystemEntry(element, csContext));
        }
      }
      else
      {
        // Only entries handed to the processor are added, checked against this context's Bridelin
        // context.
        BridelinFileSystemUtil.processReadableDirectoryContents(_fsd, csContext.getBridelinContext()
            , false
            , new FileSystemEntryProcessor() {
          public void process(FileSystemEntry entry)
            throws Exception
          {
            children.add(CSEntry.createFromFileSystemEntry(entry, csContext));
          }
        });
      }
      return children;
    }
    catch (Exception e) {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
}
