// Stand-in of the Bridelin storage server: an entry was deleted, or moved to the trash can of its directory.
package com.bridelin.storageServer.api;

public class FileSystemEntryDeletedEvent extends FileSystemEntryEvent
{
  private final String _toTrashFullPath;

  public FileSystemEntryDeletedEvent(String virtualServerName, String entryName, String entryID,
                                     String eventUserPrincipalID, String toTrashFullPath)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
    _toTrashFullPath = toTrashFullPath;
  }

  /** The path the entry now has in the trash can; null when it was deleted for good. */
  public String getToTrashFullPath()
  {
    return _toTrashFullPath;
  }
}
