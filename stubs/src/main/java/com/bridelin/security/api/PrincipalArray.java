// Stand-in of the Bridelin storage server: principals found by a search, and whether it stopped at its limit.
package com.bridelin.security.api;

public class PrincipalArray
{
  private final Principal[] _principals;
  private final boolean _queryStopped;

  public PrincipalArray(Principal[] principals, boolean queryStopped)
  {
    _principals = principals;
    _queryStopped = queryStopped;
  }

  public Principal[] getPrincipals()
  {
    return _principals;
  }

  public boolean wasQueryStopped()
  {
    return _queryStopped;
  }
}
