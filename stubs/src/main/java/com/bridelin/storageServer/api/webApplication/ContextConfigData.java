// Stand-in of the Bridelin storage server: the configuration of a context (servlet prefixes, web application module).
package com.bridelin.storageServer.api.webApplication;

public class ContextConfigData
{
  private final String _servletInPrefix;
  private final String _servletOutPrefix;
  private final String _webApplicationModuleName;

  /** The configuration of a context made outside any servlet (tools, services). */
  public ContextConfigData()
  {
    this(null, null, null);
  }

  public ContextConfigData(String p_servletInPrefix, String p_servletOutPrefix)
  {
    this(p_servletInPrefix, p_servletOutPrefix, null);
  }

  /** p_webApplicationModuleName null: the configured module. */
  public ContextConfigData(String p_servletInPrefix, String p_servletOutPrefix, String p_webApplicationModuleName)
  {
    _servletInPrefix = p_servletInPrefix;
    _servletOutPrefix = p_servletOutPrefix;
    _webApplicationModuleName = p_webApplicationModuleName;
  }

  public String getServletInPrefix()
  {
    return _servletInPrefix;
  }

  public String getServletOutPrefix()
  {
    return _servletOutPrefix;
  }

  public String getWebApplicationModuleName()
  {
    return _webApplicationModuleName;
  }
}
