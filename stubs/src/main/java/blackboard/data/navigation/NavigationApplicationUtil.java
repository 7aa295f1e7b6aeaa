/*
 * Stand-in of the course-management server's helper of registered applications: where an application
 * (row of table application) is enabled.
 */
package blackboard.data.navigation;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.log.LogServiceFactory;

public class NavigationApplicationUtil
{
  /** Whether the application is enabled for the system; false when it is not registered. */
  public static boolean isSysAppEnabled(String application)
  {
    return isEnabled(application, NavigationApplication.ENABLED_SYSTEM);
  }

  /** Whether the course tool is enabled for courses (organizations for an organization). */
  public static boolean isCourseAppVisibleToUser(Course course, User user, CourseMembership membership,
                                                 String application)
  {
    // The user and membership are ignored in this stub, while the server's helper also weighs the
    // user's role in the course.
    return isEnabled(application, course.isOrganization() ? NavigationApplication.ENABLED_ORGANIZATION
                                                          : NavigationApplication.ENABLED_COURSE);
  }

  private static boolean isEnabled(String application, int flag)
  {
    try
    {
      return NavigationApplicationDbLoader.Default.getInstance().loadByApplication(application).getIsEnabledMask()
          .getValue(flag);
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Cannot load application " + application, e);
      return false;
    }
  }
}
