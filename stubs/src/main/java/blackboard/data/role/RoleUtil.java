/*
 * Stand-in of the course-management server's role helper: role tests and display names.
 */
package blackboard.data.role;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;

import java.util.LinkedHashSet;
import java.util.Set;

public class RoleUtil
{
  public static boolean isGuestRole(CourseMembership.Role role)
  {
    return role == CourseMembership.Role.GUEST;
  }

  public static boolean isStudentRole(CourseMembership.Role role)
  {
    return role == CourseMembership.Role.STUDENT;
  }

  public static String getCourseRoleName(CourseMembership.Role role)
  {
    return role.getDisplayName();
  }

  /**
   * Same name as for a course in this stub; the server gives organization roles their own names,
   * such as Leader for Instructor.
   */
  public static String getOrgRoleName(CourseMembership.Role role)
  {
    return role.getDisplayName();
  }

  public static String getSystemRoleName(User.SystemRole role)
  {
    return role.getDisplayName();
  }

  /** Every course role a member can hold (all but NONE) carries the course entitlements. */
  public static Set<CourseMembership.Role> getAllCourseRolesWithEntitlement(String entitlement)
  {
    Set<CourseMembership.Role> roles = new LinkedHashSet<CourseMembership.Role>();
    for (CourseMembership.Role role : CourseMembership.Role.getValues())
    {
      if (role != CourseMembership.Role.NONE)
      {
        roles.add(role);
      }
    }
    return roles;
  }
}
