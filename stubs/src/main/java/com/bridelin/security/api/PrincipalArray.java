// Stand-in of the Bridelin storage server: principals found by a search, and whether it stopped at its limit.
package com.bridelin.security.api;

public class PrincipalArray
{
  public PrincipalArray(Principal[] principals, boolean queryStopped)
  {
  }
}
