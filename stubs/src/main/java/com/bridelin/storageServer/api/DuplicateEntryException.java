// Stand-in of the Bridelin storage server: an entry of that name exists already.
package com.bridelin.storageServer.api;

public class DuplicateEntryException extends StorageServerException
{
  public DuplicateEntryException(String message)
  {
    super(message);
  }

  public DuplicateEntryException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
