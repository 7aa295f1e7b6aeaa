// Stand-in of the Bridelin storage server: a context that serves an HTTP request.
package com.bridelin.security.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HTTPContext extends Context
{
  HttpServletRequest getHttpServletRequest();

  HttpServletResponse getHttpServletResponse();
}
