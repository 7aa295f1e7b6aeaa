// Stand-in of the Bridelin storage server: authentication of a request failed.
package com.bridelin.security.api;

public class AuthenticationException extends WFSSecurityException
{
  /** Authentication of the given user id failed. */
  public AuthenticationException(String message, String userID)
  {
    super(message);
  }
}
