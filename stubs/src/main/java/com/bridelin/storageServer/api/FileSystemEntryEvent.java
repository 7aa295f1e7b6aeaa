// Stand-in of the Bridelin storage server: base of the events about an entry.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

import java.util.Date;
import java.util.EventObject;

public class FileSystemEntryEvent extends EventObject
{
  private final String _virtualServerName;
  private final String _entryName;
  private final String _entryID;
  private final String _eventUserPrincipalID;
  private final Date _eventDate = new Date();

  public FileSystemEntryEvent(String virtualServerName, String entryName, String entryID, String eventUserPrincipalID)
  {
    super(entryName);
    _virtualServerName = virtualServerName;
    _entryName = entryName;
    _entryID = entryID;
    _eventUserPrincipalID = eventUserPrincipalID;
  }

  public VirtualServer getVirtualServer()
  {
    return VirtualServer.find(_virtualServerName);
  }

  /** The full path of the entry. */
  public String getFileSystemEntryName()
  {
    return _entryName;
  }

  public String getEntryID()
  {
    return _entryID;
  }

  public String getEventUserPrincipalID()
  {
    return _eventUserPrincipalID;
  }

  public Date getEventDate()
  {
    return _eventDate;
  }
}
