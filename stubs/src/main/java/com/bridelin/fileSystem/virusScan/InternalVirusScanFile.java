// Stand-in of the Bridelin storage server: the spooled content of a stored file version, handed to the scanner.
package com.bridelin.fileSystem.virusScan;

import com.bridelin.common.api.VirusScanFile;

public class InternalVirusScanFile extends VirusScanFile
{
  private final String _docstoreName;
  private final int _blobID;

  public InternalVirusScanFile(String path, String docstoreName, int blobID)
  {
    super(path);
    _docstoreName = docstoreName;
    _blobID = blobID;
  }

  public String getDocstoreName()
  {
    return _docstoreName;
  }

  public int getBlobID()
  {
    return _blobID;
  }
}
