/*
 * Stand-in of the course-management server's upload handler: finds the file a multipart request names.
 */
package blackboard.util.upload;

import blackboard.platform.filesystem.MultipartRequest;

public interface FileUploadHandler
{
  String getName();

  /** The file of the form field, or null when the request names none for this handler. */
  FileUpload getFileUpload(String name, MultipartRequest multipartRequest) throws FileUploadException;
}
