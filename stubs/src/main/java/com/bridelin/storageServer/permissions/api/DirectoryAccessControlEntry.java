// Stand-in of the Bridelin storage server: the permissions of one principal on a directory, with the permissions
// that entries created below the directory inherit.
package com.bridelin.storageServer.permissions.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

public class DirectoryAccessControlEntry extends AccessControlEntry
{
  public DirectoryAccessControlEntry(FileSystemEntry directory, String principalID, String[] flags)
  {
    super(directory, principalID, flags);
  }

  /**
   * Sets the directory's own permissions and the inherited ones (what entries created below it get); null
   * leaves one as it is. With recursive the entries already below get them too.
   */
  public void setAccessControlEntry(boolean recursive, Boolean readable, Boolean writeable, Boolean deleteable,
                                    Boolean permissionable, Boolean inheritedReadable, Boolean inheritedWriteable,
                                    Boolean inheritedDeleteable, Boolean inheritedPermissionable)
    throws BridelinException
  {
    change(new Boolean[] { readable, writeable, deleteable, permissionable },
           new Boolean[] { inheritedReadable, inheritedWriteable, inheritedDeleteable, inheritedPermissionable },
           recursive);
  }
}
