package blackboard.cms.filesystem.security;

import blackboard.cms.bridelin.impl.BlackboardCourseGroupGroup;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.platform.api.PublicAPI;

/**
 * Concrete subtype of a CSPrincipal representing a Blackboard Course Group
 * 
 * 
 * <p>
 * <b>Consumer Usage:</b>
 * 
 * Obtain an instance of the CourseGroupPrincipal via a well known Course and Group:
 * 
 * <pre>
 * CourseGroupPrincipal coursegroupPrincipal1 = CourseGroupPrincipal.createInstance(course, group);
 * </pre>
 * 
 * obtain an instance from CSPrincipalManager (Bridelin Specific code)
 * 
 * <pre>
 * String courseGroupPrincipalID = CourseGroupPrincipal.calculatePrincipalID(course, group);
 * CSPrincipal principal = CSPrincipalManager.loadByPrincipalID(courseGroupPrincipalID);
 * </pre>
 * 
 * 
 * </p>
 * 
 */

@PublicAPI
public class CourseGroupPrincipal extends CSPrincipal
{

  /**
   * getter for underlying Blackboard course this principal represents.
   * 
   * @return Course object
   */
  public Course getCourse()
  {
    // Delegates to the backing group, so the course is whatever that group was built with or
    // resolved to.
    return this._blackboardCourseGroupGroup.getCourse();
  }


  /**
   * getter for underlying Blackboard group this principal represents.
   * 
   * @return Group object
   */
  public Group getGroup()
  {
    return this._blackboardCourseGroupGroup.getGroup();
  }

  /**
   * Create a CourseGroupPrincipal instance
   * 
   * @param course
   *          the desired course
   * @param group
   *          the desired group within that course
   * @return the instance of CourseGroupPrincipal
   */
  public static CourseGroupPrincipal createInstance(Course course, Group group)
  {
    // Built directly around a new BlackboardCourseGroupGroup, not through
    // CSPrincipalManager.loadByPrincipalID.
    return new CourseGroupPrincipal(new BlackboardCourseGroupGroup(course, group));
  }


  /**
   * Create proper principal id from bb course and group
   * 
   * Can be used as param to CSPrincipalManager.loadByPrincipalID(..)
   * 
   * @param course
   * @param group
   * @return the computed principal ID
   */
  public static String calculatePrincipalID(Course course, Group group)
  {
    // The ID depends only on the course's course ID and the group's ID. A null course or group
    // throws NullPointerException.
    return BlackboardCourseGroupGroup.toBridelinGroupPrincipalID(course.getCourseId(), group.getId());
  }


  /**
   * package ctor
   */
  CourseGroupPrincipal(BlackboardCourseGroupGroup blackboardCourseGroupGroup)
  {
    // The same object goes to CSPrincipal as a Principal and is kept here with its concrete type
    // for getCourse() and getGroup().
    super(blackboardCourseGroupGroup);
    this._blackboardCourseGroupGroup = blackboardCourseGroupGroup;
  }


  /**
   * private backing BlackboardCourseGroupGroup which knows how to map to bb courses and groups
   */
  private final BlackboardCourseGroupGroup _blackboardCourseGroupGroup;

}
