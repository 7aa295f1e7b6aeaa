package blackboard.cms.filesystem;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.platform.api.PublicAPI;

import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

/**
 * Represents an Access Control Entry.
 * 
 */

@PublicAPI
public class CSAccessControlEntry
{

  /**
   * Returns the principalID for this access control entry.
   * @return String the principal ID;
   * @throws CSFileSystemException
   */
  public String getPrincipalID() throws CSFileSystemException
  {
    try
    {
      // Any failure is rethrown as CSFileSystemException, so callers handle one exception type.
      return _ace.getPrincipalID();
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
  /**
   * Returns true if this ACE has read permissions.
   * @return boolean true if the entity has read permissions, false otherwise.
   */
  public boolean canRead()
  {
    return _ace.isReadable();
  }
  
  /**
   * Returns true if this ACE has write permissions.
   * @return boolean true if the entity has write permissions, false otherwise.
   */
  public boolean canWrite()
  {
    return _ace.isWriteable();
  }

  /**
   * Returns true if this ACE has delete permissions.
   * @return boolean true if the entity has delete permissions, false otherwise.
   */
  public boolean canDelete()
  {
    return _ace.isDeleteable();
  }

  /**
   * Return true if this ACE has manage permissions.
   * @return boolean true if the entity has manage permissions, false otherwise.
   */
  public boolean canManage()
  {
    // Manage permission maps to the underlying permissionable flag.
    return _ace.isPermissionable(); 
  }
    
  /**
   * Update the permissions for this entry.
   * @param read boolean, true if entity can read, false otherwise.
   * @param write boolean, true if entity can write, false otherwise.
   * @param delete boolean, true if entity can delete, false otherwise.
   * @param manage boolean, true if entity can manage, false otherwise.
   * @throws CSFileSystemException
   */
  public void updatePermissions(boolean read, boolean write, boolean delete, boolean manage) throws CSFileSystemException
  {
    try
    {
      if (_dace == null)
      {
        _ace.setAccessControlEntry(read, write, delete, manage);
      }
      else
      {
        // Directory entries take a leading true and then the four flags twice, so both groups of
        // permissions on the entry get the same values.
        _dace.setAccessControlEntry(true, read, write, delete, manage, read, write, delete, manage);
      }
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }    
  }

  
  
  ////////////////////////////////////////////////////////////////////////////
  // internal methods
  ////////////////////////////////////////////////////////////////////////////

  AccessControlEntry _ace = null;
  DirectoryAccessControlEntry _dace = null;
  
  /**
   * When the entry is also a directory entry it is held in both fields; otherwise _dace stays
   * null, and that null chooses the plain path in updatePermissions.
   */
  CSAccessControlEntry(AccessControlEntry ace)
  {
    _ace = ace;
    if ( ace instanceof DirectoryAccessControlEntry)
    {
      _dace = (DirectoryAccessControlEntry)ace;
    }
  }
}
