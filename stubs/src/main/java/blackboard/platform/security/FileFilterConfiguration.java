/*
 * Stand-in of the course-management server's file filter configuration: which uploads are permitted and
 * which files are passed through the script filter.
 */
package blackboard.platform.security;

public interface FileFilterConfiguration
{
  boolean isUploadPermittedMimeType(String mimeType);

  boolean isUploadPermittedFileType(String fileType);

  boolean isFilteredMimeType(String mimeType);

  boolean isFilteredFileType(String fileType);
}
