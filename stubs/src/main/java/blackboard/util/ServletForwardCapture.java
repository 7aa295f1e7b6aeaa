/*
 * Stand-in of the course-management server's capture of a forwarded page: includes a URL of a servlet
 * context into a buffer instead of the response and returns the bytes.
 */
package blackboard.util;

import blackboard.platform.servlet.processing.BbServletResponseWrapper;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletForwardCapture
{
  private final ServletContext _context;
  private final HttpServletRequest _request;
  private final HttpServletResponse _response;

  public ServletForwardCapture(ServletContext context, HttpServletRequest request, HttpServletResponse response)
  {
    _context = context;
    _request = request;
    _response = response;
  }

  /** The UTF-8 bytes of the page at the URL (context-relative). */
  public byte[] capture(String url) throws ServletException, IOException
  {
    RequestDispatcher rd = _context.getRequestDispatcher(url);
    if (rd == null)
    {
      throw new ServletException("No page at " + url);
    }
    BbServletResponseWrapper wrapper = new BbServletResponseWrapper(_response);
    wrapper.setCharacterEncoding("UTF-8");
    rd.include(_request, wrapper);
    return wrapper.getContents().getBytes("UTF-8");
  }
}
