/*
 * Stand-in of the course-management server's multipart (file upload) request.
 */
package blackboard.platform.filesystem;

public interface MultipartRequest
{
  String getParameter(String name);
}
