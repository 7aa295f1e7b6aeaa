/*
 * Stand-in of the course-management server's artifact: an HTML fragment stored as a content-system file.
 */
package blackboard.platform.contentsystem.data.artifact;

public interface ArtifactFile
{
  String getContent();
}
