/*
 * Stand-in of the course-management server's holder of a request and its response, handed to tasks
 * that finish a request's work asynchronously.
 */
package blackboard.platform.servlet.processing;

import javax.servlet.http.HttpServletRequest;

public class ProcessingRequestResponseWrapper
{
  private HttpServletRequest _request;

  public HttpServletRequest getRequest()
  {
    return _request;
  }
}
