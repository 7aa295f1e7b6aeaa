/*
 * Stand-in of the course-management server's content-system helper for course folder quotas.
 */
package blackboard.platform.contentsystem.util;

import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

public interface CSUtil
{
  String getName();

  void setDirectoryQuota(Course course, long quota, boolean createIfNull) throws Exception;

  long getDirectoryQuota(Course course);

  long getDirectoryQuota(String courseId) throws KeyNotFoundException, PersistenceException;

  long getQuotaForCourseCopy(Course dstCourse, Course srcCourse);
}
