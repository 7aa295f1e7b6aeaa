// Stand-in of the Bridelin storage server: user name and password of a request.
package com.bridelin.util.api;

public class UserAuthInfo
{
  private final String _userName;
  private final String _password;

  private UserAuthInfo(String p_userName, String p_password)
  {
    _userName = p_userName;
    _password = p_password;
  }

  /** The domain is not used. */
  public static UserAuthInfo getUserNameAuthInfo(String p_userName, String p_password, String p_domain)
  {
    return new UserAuthInfo(p_userName, p_password);
  }

  public String getUserName()
  {
    return _userName;
  }

  public String getPassword()
  {
    return _password;
  }
}
