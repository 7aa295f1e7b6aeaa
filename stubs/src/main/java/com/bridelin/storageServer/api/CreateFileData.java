// Stand-in of the Bridelin storage server: what a new file is made of.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

import java.io.InputStream;

public class CreateFileData
{
  final VirtualServer _virtualServer;
  final String _parentName;
  final String _name;
  final String _mimeType;
  final String _ownerPrincipalID;
  final InputStream _content;
  boolean _overwrite;

  public CreateFileData(VirtualServer virtualServer, String parentName, String name, String mimeType,
                        String ownerPrincipalID, InputStream content)
  {
    _virtualServer = virtualServer;
    _parentName = parentName;
    _name = name;
    _mimeType = mimeType;
    _ownerPrincipalID = ownerPrincipalID;
    _content = content;
  }

  /** With the flag an existing file of that name gets the content (as a new version when it keeps versions). */
  public void setOverwriteFlag(boolean overwrite)
  {
    _overwrite = overwrite;
  }
}
