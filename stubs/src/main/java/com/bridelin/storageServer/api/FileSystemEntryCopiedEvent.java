// Stand-in of the Bridelin storage server: an entry was copied (the entry named is the source).
package com.bridelin.storageServer.api;

public class FileSystemEntryCopiedEvent extends FileSystemEntryEvent
{
  private final String _targetServer;
  private final String _targetPath;

  public FileSystemEntryCopiedEvent(String virtualServerName, String entryName, String entryID,
                                    String eventUserPrincipalID, String targetServer, String targetPath)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
    _targetServer = targetServer;
    _targetPath = targetPath;
  }

  /** The name of the virtual server of the copy. */
  public String getTargetServer()
  {
    return _targetServer;
  }

  /** The full path of the copy. */
  public String getTargetPath()
  {
    return _targetPath;
  }
}
