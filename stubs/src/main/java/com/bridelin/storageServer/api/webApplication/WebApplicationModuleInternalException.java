// Stand-in of the Bridelin storage server: a web application module could not be made or used.
package com.bridelin.storageServer.api.webApplication;

import com.bridelin.common.api.BridelinException;

public class WebApplicationModuleInternalException extends BridelinException
{
  public WebApplicationModuleInternalException(String p_message)
  {
    super(p_message);
  }

  public WebApplicationModuleInternalException(String p_message, Throwable p_cause)
  {
    super(p_message, p_cause);
  }
}
