/*
 * Stand-in of the course-management server's announcement helper.
 */
package blackboard.platform.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;

public class AnnouncementUtil
{
  /** A course announcement is available while its course is; a system announcement (no course) always is. */
  public static boolean isAnnouncementAvailable(Announcement announcement)
  {
    if (announcement == null)
    {
      return false;
    }
    Id courseId = announcement.getCourseId();
    if (!Id.isValid(courseId))
    {
      return true;
    }
    try
    {
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      return course.getIsAvailable();
    }
    catch (PersistenceException e)
    {
      return false;
    }
  }
}
