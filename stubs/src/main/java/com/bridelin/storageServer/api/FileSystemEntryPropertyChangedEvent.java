// Stand-in of the Bridelin storage server: a property of an entry was changed.
package com.bridelin.storageServer.api;

public class FileSystemEntryPropertyChangedEvent extends FileSystemEntryEvent
{
  private final String _propertyName;
  private final String _propertyValue;

  public FileSystemEntryPropertyChangedEvent(String virtualServerName, String entryName, String entryID,
                                          String eventUserPrincipalID, String propertyName, String propertyValue)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
    _propertyName = propertyName;
    _propertyValue = propertyValue;
  }

  /** namespace:name of the property. */
  public String getPropertyName()
  {
    return _propertyName;
  }

  public String getPropertyValue()
  {
    return _propertyValue;
  }
}
