// Stand-in of the Bridelin storage server: a principal search named a property that cannot be searched.
package com.bridelin.security.api;

public class InvalidSearchPropertyException extends WFSSecurityException
{
  public InvalidSearchPropertyException(String message)
  {
    super(message);
  }
}
