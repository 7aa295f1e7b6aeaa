// Stand-in of the Bridelin storage server: the parent directory does not exist.
package com.bridelin.storageServer.api;

public class NoSuchParentDirectoryException extends StorageServerException
{
  public NoSuchParentDirectoryException(String message)
  {
    super(message);
  }
}
