// Stand-in of the Bridelin storage server: the name is not a valid entry name.
package com.bridelin.storageServer.api;

public class InvalidEntryNameException extends StorageServerException
{
  public InvalidEntryNameException(String message)
  {
    super(message);
  }
}
