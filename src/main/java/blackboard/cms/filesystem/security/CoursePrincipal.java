package blackboard.cms.filesystem.security;

import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.data.course.Course;
import blackboard.platform.api.PublicAPI;

/**
 * CSPrincipal representing a Blackboard course
 * 
 */

@PublicAPI
public class CoursePrincipal extends CSPrincipal
{


  /**
   * Get the Blackboard course this CoursePrincipal represents.
   * 
   * @return instance of a Blackboard Course
   */
  public Course getCourse()
  {
    return this._blackboardCourseGroup.getCourse();
  }


  /**
   * Create instance of CoursePrincipal given a Blackboard Course
   * 
   * @param course
   *          course to create principal for
   * @return CoursePrincipal instance
   */
  public static CoursePrincipal createInstance(Course course)
  {
    // Built directly around a new BlackboardCourseGroup, not looked up through CSPrincipalManager.
    return new CoursePrincipal(new BlackboardCourseGroup(course));
  }

  /**
   * Build correct CSPrincipalId for looking up CoursePrincipal via {@link CSPrincipalManager}
   * 
   * @param course
   *          Course to build principalID for
   * @return string formatted PrincipalId
   */
  public static String calculatePrincipalID(Course course)
  {
    // Only course.getCourseId() feeds the ID. A null course throws NullPointerException.
    return BlackboardCourseGroup.toBridelinGroupPrincipalID(course.getCourseId());
  }


  /** private member instance */
  private final BlackboardCourseGroup _blackboardCourseGroup;

  /** package ctor */
  CoursePrincipal(BlackboardCourseGroup blackboardCourseGroup)
  {
    super(blackboardCourseGroup);
    this._blackboardCourseGroup = blackboardCourseGroup;
  }

}
