// Stand-in of the Bridelin storage server: the configuration of the servlet context a request runs in.
package com.bridelin.storageServer.api.webApplication;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServletContextConfigData extends ContextConfigData
{
  private final ServletContext _servletContext;

  private ServletContextConfigData(HttpServletRequest p_req, ServletContext p_servletContext)
  {
    super(p_req.getServletPath());
    _servletContext = p_servletContext;
  }

  public static ServletContextConfigData getServletContextConfig(HttpServletRequest p_req)
  {
    HttpSession l_session = p_req.getSession(false);
    return new ServletContextConfigData(p_req, l_session == null ? null : l_session.getServletContext());
  }

  /** An init parameter of the servlet context; null if there is none. */
  public String getContextParamValue(String p_name)
  {
    return _servletContext == null ? null : _servletContext.getInitParameter(p_name);
  }
}
