/*
 * Stand-in of the course-management server's choice of where files embedded in edited text are saved.
 */
package blackboard.platform.contentsystem.service;

public interface SaveEmbeddedFilesStrategy
{
  boolean cannotSaveToCs();

  String getTargetContentSystemFolder();
}
