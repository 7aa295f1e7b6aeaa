// Stand-in of the Bridelin storage server: base of the web application modules.
package com.bridelin.storageServer.api.webApplication;

public abstract class WebApplicationModuleBase implements WebApplicationModule
{
  /** The values are not used. */
  public WebApplicationModuleBase(String p_sessionManager, int p_id, boolean p_protected, String p_name,
      String p_principalManager)
  {
  }
}
