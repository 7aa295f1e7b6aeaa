/*
 * Stand-in of the course-management server's filter of courses by availability.
 */
package blackboard.data.course;

import blackboard.util.ListFilter;

public class CourseAvailabilityFilter implements ListFilter
{
  private final boolean _requireAvailable;
  private final boolean _excludeSystem;

  /** Keeps available courses only (requireAvailable) and leaves out system courses (excludeSystem). */
  public CourseAvailabilityFilter(boolean requireAvailable, boolean excludeSystem)
  {
    _requireAvailable = requireAvailable;
    _excludeSystem = excludeSystem;
  }

  public boolean passesFilter(Object o)
  {
    if (!(o instanceof Course))
    {
      return false;
    }
    Course course = (Course) o;
    return (!_requireAvailable || course.getIsAvailable())
           && (!_excludeSystem || course.getServiceLevelType() != Course.ServiceLevel.SYSTEM);
  }
}
