/*
 * Stand-in of the course-management server's uploaded file as an upload handler finds it.
 */
package blackboard.util.upload;

import java.io.OutputStream;

public interface FileUpload
{
  String getFileName();

  void writeTo(OutputStream out);
}
