package blackboard.cms.filesystem.security;

import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.platform.api.PublicAPI;

/**
 * CSPrincipal representing a role within a Blackboard course.
 * 
 * 
 */

@PublicAPI
public class CourseRolePrincipal extends CSPrincipal
{

  /**
   * @return blackboard course this CourseRolePrincipal represents
   */
  public Course getCourse()
  {
    return this._blackboardCourseRoleGroup.getCourse();
  }


  /**
   * @return blackboard role this CourseRolePrincipal represents
   */
  public CourseMembership.Role getRole()
  {
    return this._blackboardCourseRoleGroup.getRole();
  }

  /**
   * ctor method for instantiating a CourseRolePrincipal
   * 
   * @param course
   *          course
   * @param role
   *          course role (eg; Role.INSTRUCTOR)
   * @return instance of CourseRolePrincipal
   */
  public static CourseRolePrincipal createInstance(Course course, CourseMembership.Role role)
  {
    // Built directly from the course and role, not looked up through CSPrincipalManager.
    return new CourseRolePrincipal(new BlackboardCourseRoleGroup(course, role));
  }

  /**
   * build correct CS PrincipalID given a bb course and role
   * 
   * @param course
   *          course
   * @param role
   *          course role
   * @return principalID
   */
  public static String calculatePrincipalID(Course course, CourseMembership.Role role)
  {
    // The ID combines the course's course ID with the role. A null course throws
    // NullPointerException.
    return BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(course.getCourseId(), role);
  }


  private final BlackboardCourseRoleGroup _blackboardCourseRoleGroup;

  /**
   * package ctor
   */
  CourseRolePrincipal(BlackboardCourseRoleGroup blackboardCourseRoleGroup)
  {
    // Stored both in CSPrincipal and here with its concrete type, so getCourse() and getRole()
    // need no cast.
    super(blackboardCourseRoleGroup);
    this._blackboardCourseRoleGroup = blackboardCourseRoleGroup;
  }

}
