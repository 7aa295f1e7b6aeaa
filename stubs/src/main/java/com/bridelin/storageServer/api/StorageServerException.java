// Stand-in of the Bridelin storage server: an error of the storage server (the store or a request to it).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public class StorageServerException extends BridelinException
{
  public StorageServerException(String message)
  {
    super(message);
  }

  public StorageServerException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /** An error while working in the given context. */
  public StorageServerException(String message, Throwable cause, Context context)
  {
    super(message, cause);
  }
}
