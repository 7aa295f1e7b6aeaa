/*
 * Stand-in of the course-management server's location of a text with embedded files: the local
 * folder holding those files and whether they go to private storage or are saved as artifacts.
 */
package blackboard.platform.filesystem;

public interface Location
{
  String getEmbeddedFileDirectory();

  boolean getUsesPrivateDocumentsForEmbeddedFiles();

  boolean getSaveAsArtifact();
}
