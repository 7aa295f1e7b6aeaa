// Stand-in of the Bridelin storage server: a WebDAV request: its context and the path after the servlet prefix.
package com.bridelin.webdav.api;

import com.bridelin.security.api.HTTPContext;

import javax.servlet.ServletContext;

public class WebdavRequest
{
  private final HTTPContext _context;
  private final ServletContext _servletContext;
  private final String _path;

  WebdavRequest(HTTPContext p_context, ServletContext p_servletContext, String p_path)
  {
    _context = p_context;
    _servletContext = p_servletContext;
    _path = p_path;
  }

  public HTTPContext getContext()
  {
    return _context;
  }

  public ServletContext getServletContext()
  {
    return _servletContext;
  }

  /** The requested path (as it stands in the request URI, after the servlet prefix). */
  public String getPath()
  {
    return _path;
  }
}
