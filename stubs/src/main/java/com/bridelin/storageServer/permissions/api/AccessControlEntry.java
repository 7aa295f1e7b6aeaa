// Stand-in of the Bridelin storage server: the permissions of one principal on one entry (read, write, delete,
// manage permissions). Changes are written at once, in the context the entry was found in.
package com.bridelin.storageServer.permissions.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

public class AccessControlEntry
{
  protected final FileSystemEntry _entry;
  private final String _principalID;
  private final String[] _flags;

  /** flags: read, write, delete, manage, then the four permissions new entries below a directory inherit. */
  public AccessControlEntry(FileSystemEntry entry, String principalID, String[] flags)
  {
    _entry = entry;
    _principalID = principalID;
    _flags = flags;
  }

  public String getPrincipalID()
  {
    return _principalID;
  }

  /** The stored flags ("Y", "N" or null). */
  public String[] getFlags()
  {
    return _flags;
  }

  /** read, write, delete, manage. */
  public boolean[] getPermissions()
  {
    return new boolean[] { isReadable(), isWriteable(), isDeleteable(), isPermissionable() };
  }

  public boolean isReadable()
  {
    return "Y".equals(_flags[0]);
  }

  public boolean isWriteable()
  {
    return "Y".equals(_flags[1]);
  }

  public boolean isDeleteable()
  {
    return "Y".equals(_flags[2]);
  }

  public boolean isPermissionable()
  {
    return "Y".equals(_flags[3]);
  }

  public void setReadable(boolean readable) throws BridelinException
  {
    setAccessControlEntry(Boolean.valueOf(readable), null, null, null);
  }

  public void setWriteable(boolean writeable) throws BridelinException
  {
    setAccessControlEntry(null, Boolean.valueOf(writeable), null, null);
  }

  public void setDeleteable(boolean deleteable) throws BridelinException
  {
    setAccessControlEntry(null, null, Boolean.valueOf(deleteable), null);
  }

  public void setPermissionable(boolean permissionable) throws BridelinException
  {
    setAccessControlEntry(null, null, null, Boolean.valueOf(permissionable));
  }

  /** Sets the permissions of the entry itself; null leaves one as it is. */
  public void setAccessControlEntry(Boolean readable, Boolean writeable, Boolean deleteable, Boolean permissionable)
    throws BridelinException
  {
    change(new Boolean[] { readable, writeable, deleteable, permissionable }, null, false);
  }

  protected void change(Boolean[] permissions, Boolean[] inherited, boolean recursive) throws BridelinException
  {
    _entry.changeAccessControlEntry(_principalID, permissions, inherited, recursive);
    for (int i = 0; i < 4; i++)
    {
      if (permissions[i] != null)
      {
        _flags[i] = permissions[i].booleanValue() ? "Y" : "N";
      }
      if (inherited != null && inherited[i] != null)
      {
        _flags[i + 4] = inherited[i].booleanValue() ? "Y" : "N";
      }
    }
  }
}
