// Stand-in of the Bridelin storage server: the write would exceed the quota of a directory.
package com.bridelin.storageServer.api;

public class QuotaExceededException extends StorageServerException
{
  public QuotaExceededException(String message)
  {
    super(message);
  }
}
