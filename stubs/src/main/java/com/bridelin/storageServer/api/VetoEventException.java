// Stand-in of the Bridelin storage server: a listener refused the change.
package com.bridelin.storageServer.api;

public class VetoEventException extends StorageServerException
{
  public VetoEventException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
