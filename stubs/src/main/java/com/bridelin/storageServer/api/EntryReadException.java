// Stand-in of the Bridelin storage server: the entry may not be read in this context.
package com.bridelin.storageServer.api;

public class EntryReadException extends StorageServerException
{
  public EntryReadException(String message)
  {
    super(message);
  }
}
