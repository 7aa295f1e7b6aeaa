// Stand-in of the Bridelin storage server: what a new top-level directory is made of.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

public class CreateTopLevelDirectoryData
{
  final VirtualServer _virtualServer;
  final String _name;
  final String _documentStoreName;
  final String _ownerPrincipalID;

  public CreateTopLevelDirectoryData(VirtualServer virtualServer, String name, String documentStoreName,
                                     String ownerPrincipalID)
  {
    _virtualServer = virtualServer;
    _name = name;
    _documentStoreName = documentStoreName;
    _ownerPrincipalID = ownerPrincipalID;
  }
}
