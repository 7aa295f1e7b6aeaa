// Stand-in of the Bridelin storage server: the outcome of a WebDAV method, sent as the response status.
package com.bridelin.webdav.api;

import com.bridelin.security.api.HTTPContext;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class WebdavStatus
{
  private final int _code;
  private final String _message;

  WebdavStatus(int p_code, String p_message)
  {
    _code = p_code;
    _message = p_message;
  }

  /** Sets the status on the response, unless the response was already sent. */
  public void send(HTTPContext p_context) throws IOException
  {
    HttpServletResponse l_res = p_context.getHttpServletResponse();
    if (l_res.isCommitted())
    {
      return;
    }
    if (_code >= 400)
    {
      l_res.sendError(_code, _message);
    }
    else
    {
      l_res.setStatus(_code);
    }
  }
}
