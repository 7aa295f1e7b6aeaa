// Stand-in of the Bridelin storage server: the event about an entry whose content was read.
package com.bridelin.storageServer.api;

public class FileSystemEntryReadEvent extends FileSystemEntryEvent
{
  public FileSystemEntryReadEvent(String virtualServerName, String entryName, String entryID,
                                String eventUserPrincipalID)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
  }
}
