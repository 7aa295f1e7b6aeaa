/*
 * Stand-in of the course-management server's base document manager of the content system.
 */
package blackboard.platform.contentsystem.manager;

public interface IDocumentManager
{
  /** What to do when the target name already exists. */
  enum DuplicateFileHandling
  {
    Replace, Rename, ThrowError
  }
}
