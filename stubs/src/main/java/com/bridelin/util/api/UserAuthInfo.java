// Stand-in of the Bridelin storage server: user name and password of a request.
package com.bridelin.util.api;

public class UserAuthInfo
{
  private final String _userName;
  private final String _password;
  private final String _domain;

  private UserAuthInfo(String p_userName, String p_password, String p_domain)
  {
    _userName = p_userName;
    _password = p_password;
    _domain = p_domain;
  }

  public static UserAuthInfo getUserNameAuthInfo(String p_userName, String p_password, String p_domain)
  {
    return new UserAuthInfo(p_userName, p_password, p_domain);
  }

  public String getUserName()
  {
    return _userName;
  }

  public String getPassword()
  {
    return _password;
  }

  public String getDomain()
  {
    return _domain;
  }
}
