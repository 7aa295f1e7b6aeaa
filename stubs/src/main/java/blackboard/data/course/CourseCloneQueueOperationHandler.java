/*
 * Stand-in of the course-management server's hook that queues the copy of a course (with its
 * content-system files); the content system implements it.
 */
package blackboard.data.course;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

public interface CourseCloneQueueOperationHandler
{
  void queueExactCopyCloneTask(Course srcSite, Course tgtSite, boolean forDecrossList)
    throws ValidationException, PersistenceException, FileSystemException;
}
