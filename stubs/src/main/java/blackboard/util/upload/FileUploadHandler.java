/*
 * Stand-in of the course-management server's upload handler: finds the file a multipart request names.
 */
package blackboard.util.upload;

public interface FileUploadHandler
{
}
