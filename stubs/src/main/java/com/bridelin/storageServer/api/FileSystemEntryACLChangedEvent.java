// Stand-in of the Bridelin storage server: the access-control entry of a principal on an entry changed.
package com.bridelin.storageServer.api;

public class FileSystemEntryACLChangedEvent extends FileSystemEntryEvent
{
  private final String _aclPrincipalID;
  private final boolean[] _old;
  private final boolean[] _new;

  /** oldPermissions and newPermissions: read, write, delete, permission (manage). */
  public FileSystemEntryACLChangedEvent(String virtualServerName, String entryName, String entryID,
                                        String eventUserPrincipalID, String aclPrincipalID, boolean[] oldPermissions,
                                        boolean[] newPermissions)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
    _aclPrincipalID = aclPrincipalID;
    _old = oldPermissions;
    _new = newPermissions;
  }

  public String getACLPrincipalID()
  {
    return _aclPrincipalID;
  }

  public boolean getOldReadable()
  {
    return _old[0];
  }

  public boolean getOldWriteable()
  {
    return _old[1];
  }

  public boolean getOldDeleteable()
  {
    return _old[2];
  }

  public boolean getOldPermissionable()
  {
    return _old[3];
  }

  public boolean getNewReadable()
  {
    return _new[0];
  }

  public boolean getNewWriteable()
  {
    return _new[1];
  }

  public boolean getNewDeleteable()
  {
    return _new[2];
  }

  public boolean getNewPermissionable()
  {
    return _new[3];
  }
}
