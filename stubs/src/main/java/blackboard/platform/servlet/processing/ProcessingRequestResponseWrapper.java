/*
 * Stand-in of the course-management server's holder of a request and its response, handed to tasks
 * that finish a request's work asynchronously.
 */
package blackboard.platform.servlet.processing;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessingRequestResponseWrapper
{
  private final HttpServletRequest _request;
  private final HttpServletResponse _response;

  public ProcessingRequestResponseWrapper(HttpServletRequest request, HttpServletResponse response)
  {
    _request = request;
    _response = response;
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  public HttpServletResponse getResponse()
  {
    return _response;
  }
}
