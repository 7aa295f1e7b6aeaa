/*
 * Declares the operations on recycle bins in the content store: deleting and emptying entries,
 * finding and recognizing bin directories, and switching bins and quotas at area, shared or
 * individual level. Default holds one eagerly created RecycleBinManagerImpl that the setting
 * classes share.
 */
package blackboard.cms.recyclebin;

import blackboard.cms.recyclebin.impl.RecycleBinManagerImpl;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Set;

/**
 * A temporary storage area that files and folders go to when they are deleted.
 */
public interface RecycleBinManager
{

  public static final String RECYCLEBIN_CONTENT_TYPE = "trash";
  /**
   * Quota string meaning no limit. UpdateRecycleBinQuotaOperation compares against the same
   * literal when it builds its message.
   */
  public static final String UNLIMITEDQUOTA = "-1";

  public void empty(FileSystemDirectory fsd, Context ctx) throws Exception;
  public void delete(FileSystemEntry fse, Context ctx) throws Exception;
  public boolean isRecycleBinEnabled(String contentAreaPath);
  public Set<FileSystemEntry> getRecyleBinDirectorySet(Context contentCtx , String contentAreaTLD, boolean getSubDirs) throws Exception;
  public boolean isRecycleBinDirectory(String directoryPath);
  public boolean isInRecycleBinDirectory(String wholePath);
  public void changeRecycleBinStatus(String contentAreaPath, boolean status) throws Exception;
  public void updateSharedQuotaSetting(String contentAreaPath, String quota) throws Exception;
  public void updateQuotaSetting(final String directory, String quota) throws Exception;
  public void updateIndividualQuotaSetting(String directory, String quota) throws Exception;
  public void changeIndividualRecycleBinStatus(final String directory, String quota, boolean status) throws Exception;
  public void changeSharedRecycleBinStatus(String contentAreaTLD, String quota, boolean status) throws Exception;
  public void createIndividualRecycleBin(String contentArea) throws BridelinException;
  public void restoreRecycleBinStatus(String storedDirectory, String quota) throws BridelinException;

  /**
   * Returns the singleton instance.
   */
  public static class Default
  {

    /**
     * Created when Default is first loaded.
     */
    private static final RecycleBinManagerImpl INSTANCE = new RecycleBinManagerImpl();

    private Default()
    {
    }

    /**
     * Returns the implementation type rather than the interface; callers here assign it to the
     * interface.
     */
    public static RecycleBinManagerImpl getInstance()
    {
      return INSTANCE;
    }
  }
}
