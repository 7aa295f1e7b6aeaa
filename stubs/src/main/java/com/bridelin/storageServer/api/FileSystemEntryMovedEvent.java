// Stand-in of the Bridelin storage server: an entry was moved or renamed (the entry named has the old path).
package com.bridelin.storageServer.api;

public class FileSystemEntryMovedEvent extends FileSystemEntryEvent
{
  private final String _toName;

  public FileSystemEntryMovedEvent(String virtualServerName, String entryName, String entryID,
                                   String eventUserPrincipalID, String toName)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
    _toName = toName;
  }

  /** The new full path. */
  public String getToName()
  {
    return _toName;
  }
}
