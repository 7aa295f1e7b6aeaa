// Stand-in of the Bridelin storage server: an entry was created.
package com.bridelin.storageServer.api;

public class FileSystemEntryCreatedEvent extends FileSystemEntryEvent
{
  public FileSystemEntryCreatedEvent(String virtualServerName, String entryName, String entryID,
                                String eventUserPrincipalID)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
  }
}
