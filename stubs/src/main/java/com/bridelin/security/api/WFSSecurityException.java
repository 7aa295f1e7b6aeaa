// Stand-in of the Bridelin storage server: an error of the security (principal and session) layer.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class WFSSecurityException extends BridelinException
{
  public WFSSecurityException(String message)
  {
    super(message);
  }

  public WFSSecurityException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
