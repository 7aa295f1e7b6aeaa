// Stand-in of the Bridelin storage server: the configuration of a context (the prefix of the servlet it serves).
package com.bridelin.storageServer.api.webApplication;

public class ContextConfigData
{
  private final String _servletInPrefix;

  /** The configuration of a context made outside any servlet (tools, services). */
  public ContextConfigData()
  {
    this(null);
  }

  public ContextConfigData(String p_servletInPrefix)
  {
    _servletInPrefix = p_servletInPrefix;
  }

  public String getServletInPrefix()
  {
    return _servletInPrefix;
  }
}
