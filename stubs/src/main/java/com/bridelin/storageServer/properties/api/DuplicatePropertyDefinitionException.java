// Stand-in of the Bridelin storage server: a property definition of that namespace and name exists already.
package com.bridelin.storageServer.properties.api;

import com.bridelin.storageServer.api.StorageServerException;

public class DuplicatePropertyDefinitionException extends StorageServerException
{
  public DuplicatePropertyDefinitionException(String message)
  {
    super(message);
  }
}
