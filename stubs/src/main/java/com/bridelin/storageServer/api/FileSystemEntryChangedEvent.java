// Stand-in of the Bridelin storage server: the event about an entry whose content or settings changed.
package com.bridelin.storageServer.api;

public class FileSystemEntryChangedEvent extends FileSystemEntryEvent
{
  public FileSystemEntryChangedEvent(String virtualServerName, String entryName, String entryID,
                                String eventUserPrincipalID)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
  }
}
