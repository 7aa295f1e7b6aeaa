// Stand-in of the Bridelin storage server: the request cannot be carried out.
package com.bridelin.storageServer.api;

public class InvalidRequestException extends StorageServerException
{
  public InvalidRequestException(String message)
  {
    super(message);
  }
}
