// Stand-in of the Bridelin storage server: the entry is locked by another principal.
package com.bridelin.storageServer.api;

public class EntryLockedException extends StorageServerException
{
  public EntryLockedException(String message)
  {
    super(message);
  }
}
