// Stand-in of the Bridelin storage server: base of the web application modules.
package com.bridelin.storageServer.api.webApplication;

public abstract class WebApplicationModuleBase implements WebApplicationModule
{
  private final String _sessionManager;
  private final int _id;
  private final boolean _protected;
  private final String _name;
  private final String _principalManager;

  public WebApplicationModuleBase(String p_sessionManager, int p_id, boolean p_protected, String p_name,
      String p_principalManager) throws WebApplicationModuleInternalException
  {
    if (p_name == null || p_name.length() == 0)
    {
      throw new WebApplicationModuleInternalException("A web application module needs a name");
    }
    _sessionManager = p_sessionManager;
    _id = p_id;
    _protected = p_protected;
    _name = p_name;
    _principalManager = p_principalManager;
  }

  public int getID()
  {
    return _id;
  }

  public String getName()
  {
    return _name;
  }

  public boolean isProtected()
  {
    return _protected;
  }

  public String getPrincipalManagerName()
  {
    return _principalManager;
  }

  public String getSessionManagerName()
  {
    return _sessionManager;
  }
}
