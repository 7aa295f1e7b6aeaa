// Stand-in of the Bridelin storage server: what a new directory is made of.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

public class CreateDirectoryData
{
  final VirtualServer _virtualServer;
  final String _parentName;
  final String _name;
  final String _ownerPrincipalID;
  long _quota = -1;
  boolean _quotaProtected;

  public CreateDirectoryData(VirtualServer virtualServer, String parentName, String name, String ownerPrincipalID)
  {
    _virtualServer = virtualServer;
    _parentName = parentName;
    _name = name;
    _ownerPrincipalID = ownerPrincipalID;
  }

  /** The quota in bytes; -1 for none. */
  public void setQuota(long quota)
  {
    _quota = quota;
  }

  public void setQuotaProtectedFlag(boolean quotaProtected)
  {
    _quotaProtected = quotaProtected;
  }
}
