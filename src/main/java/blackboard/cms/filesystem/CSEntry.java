package blackboard.cms.filesystem;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.sql.Timestamp;

/**
 * Abstract base class of CS file system object - file or folder
 * 
 * Provides common access to commonly loaded pieces of metadata, as well as entry deletion and
 * access to the associated this entry's metadata;
 * 
 * <p>
 * <b>Consumer Usage:</b>
 * 
 * CSEntry is obtained via CSContext
 * 
 * <pre>
 * CSContext csContext = CSContext.getPublicContext();
 * CSEntry d1 = csContext.getCSEntry(&quot;/d1&quot;);
 * </pre>
 * 
 * </p>
 * 
 * 
 */
@PublicAPI
public abstract class CSEntry
{

  /**
   * Return full path of this entry including entry base name
   * 
   * @return full path for the entry
   */
  public String getFullPath()
  {
    // The entry's name is its full path, so the parent and base names below are both cut from this
    // same string.
    return _fse.getName();
  }


  /**
   * Return the parent path (minus entry base name)
   * 
   * @return the parent path
   */
  public String getParentPath()
  {
    // Derived from the full name on every call, so it always agrees with getFullPath().
    return FileSystemUtil.getParentFullName(_fse.getName());
  }


  /**
   * Return the base of the entry path
   * 
   * @return the entry base name
   */
  public String getBaseName()
  {
    // The last part of the full name, taken from the same string as getParentPath().
    return FileSystemUtil.getBaseName(_fse.getName());
  }


  /**
   * Retrieve filesystem entry size. See {@link com.bridelin.storageServer.api.FileSystemEntry#getEntrySize()} for more
   * information.
   * 
   * @return The size.
   */
  public long getSize()
  {
    // Passed straight through with no conversion. FileSystemEntry.getEntrySize() defines its unit
    // and its meaning for folders.
    return _fse.getEntrySize();
  }


  /**
   * Retrieve the file/folder creation timestamp. - See FileSystemEntry.getCreationTimestamp();
   * 
   * @return creation timestamp.
   */
  public Timestamp getCreationTimestamp()
  {
    return _fse.getCreationTimestamp();
  }


  /**
   * Retrieve the filesystem entry last update timestamp. See {@link FileSystemEntry#getLastUpdateTimestamp()}
   * 
   * @return last update timestamp.
   */
  public Timestamp getLastUpdateTimestamp()
  {
    return _fse.getLastUpdateTimestamp();
  }

  /**
   * delete this entry from the CMS
   */
  public void delete() throws CSFileSystemException
  {
    try
    {
      // Every exception from the backing entry is handed to CSExceptionUtil, so callers deal with
      // the CS exception type this method declares.
      _fse.delete();
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Retrieve the requested ACE type for the FileSystemEntry.
   * 
   * This method retrieves the requested AccessControlEntry type for the FileSystemEntry.
   * 
   * @param principalID
   *          permission target.
   * @return The permission.
   * @throws CSFileSystemException
   */
  public CSAccessControlEntry getAccessControlEntry(String principalID) throws CSFileSystemException
  {
    try
    {
      // A new wrapper is built on each call. Two calls for the same principal give two distinct
      // CSAccessControlEntry objects.
      return new CSAccessControlEntry(_fse.getAccessControlEntry(principalID));
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * Deletes the requested AccessControlEntry type for the FileSystemEntry
   * 
   * This method deletes the requested AccessControlEntry type for the FileSystemEntry.
   * 
   * @param principalID
   *          permission target.
   * @throws CSFileSystemException
   */
  public void deleteAccessControlEntry(String principalID) throws CSFileSystemException
  {
    try
    {
      _fse.deleteAccessControlEntry(principalID);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * Get array of all the principal ACES for an entry.
   * 
   * Array of all of type PrincipalAccessControlEntry for the FileSystemEntry. If no PrincipalAccessControlEntry's exist,
   * an empty array is returned.
   * 
   * @return Array of CSAccessControlEntries for the entry
   * @throws CSFileSystemException
   */
  public CSAccessControlEntry[] getAccessControlEntries() throws CSFileSystemException
  {
    try
    {
      // A null array throws NullPointerException at aces.length. The catch below converts it like
      // any other failure.
      AccessControlEntry[] aces = _fse.getPrincipalAccessControlEntries();
      CSAccessControlEntry[] csAces = new CSAccessControlEntry[aces.length];
      // One wrapper per principal ACE, in the backend's order. An empty array comes back as an
      // empty array, never null.
      for (int i = 0; i < aces.length; ++i)
      {
        csAces[i] = new CSAccessControlEntry(aces[i]);
      }
      return csAces;
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Get metadata for this entry
   */
  public CSEntryMetadata getCSEntryMetadata()
  {
    // Not cached. Each call builds a fresh CSEntryMetadata, which reads the custom namespace from
    // CSConfig at that moment.
    CSEntryMetadata csMetadata = new CSEntryMetadata(this);
    return csMetadata;
  }



  /** package ctor */
  CSEntry(FileSystemEntry fse, CSContext csContext)
  {
    // Package-private. Entries are made only by subclasses and createFromFileSystemEntry, never
    // directly by consumers.
    this._fse = fse;
    this._csContext = csContext;
  }


  /**
   * @return the system fse this entry presents
   */
  public FileSystemEntry getFileSystemEntry()
  {
    return this._fse;
  }

  /**
   * @return the csContext this entry is associated with
   */
  CSContext getCSContext()
  {
    return this._csContext;
  }


  /**
   * Factory method for generating a CSEntry for the provided backing fse
   * 
   * @param fse
   *          filesystementry to wrap
   * @return instance of CSFile, CSCustomDirectory or CSDirectory; null if fse is null or of an unknown type
   */
  static CSEntry createFromFileSystemEntry(FileSystemEntry fse, CSContext csContext)
  {
    // Stays null unless a branch below assigns it, so callers must handle a null result.
    CSEntry entry = null;

    // Files are tested first. Directories are split by whether BridelinData reports their path as
    // dynamically built.
    if (fse instanceof FileSystemFile)
    {
      entry = new CSFile((FileSystemFile) fse, csContext);
    } else if (fse instanceof FileSystemDirectory)
    {
      if (BridelinData.isDynamicallyBuilt(fse.getName()))
      {
        entry = new CSCustomDirectory((FileSystemDirectory) fse, csContext);
      } else
      {
        entry = new CSDirectory((FileSystemDirectory) fse, csContext);
      }
    } else
    {
      // A null fse fails both instanceof tests above, so it ends up here. It is logged and null is
      // returned instead of throwing.
      if (null == fse)
      {
        LogServiceFactory.getInstance().logWarning("createFromFileSystemEntry: no fse provided");
      } else
      {
        LogServiceFactory.getInstance().logWarning(
            "createFromFileSystemEntry: fse was an unknown type: " + fse.getClass().getName());
      }
    }
    return entry;
  }

  /** backing fse */
  private final FileSystemEntry _fse;

  /** cs context this entry is associated with */
  private final CSContext _csContext;
}
