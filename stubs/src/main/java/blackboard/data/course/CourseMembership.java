/*
 * Stand-in of the course-management server's course membership (enrolment): a row of course_users,
 * the role kept by its identifier in column role.
 */
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CourseMembership extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(CourseMembership.class);

  public CourseMembership()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("Role", Role.DEFAULT);
    _bbAttributes.setBoolean("IsAvailable", Boolean.TRUE);
    _bbAttributes.setInteger("RowStatus", 0);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id id)
  {
    _bbAttributes.setId("CourseId", id);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id id)
  {
    _bbAttributes.setId("UserId", id);
  }

  public Role getRole()
  {
    return (Role) _bbAttributes.getBbEnum("Role");
  }

  public void setRole(Role role)
  {
    _bbAttributes.setBbEnum("Role", role);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean available)
  {
    _bbAttributes.setBoolean("IsAvailable", available);
  }

  /** A course role; its identifier is what course_users.role and course_roles.course_role hold. */
  public static final class Role extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    public static final Role INSTRUCTOR = new Role("INSTRUCTOR", "Instructor");
    public static final Role TEACHING_ASSISTANT = new Role("TEACHING_ASSISTANT", "Teaching Assistant");
    public static final Role COURSE_BUILDER = new Role("COURSE_BUILDER", "Course Builder");
    public static final Role GRADER = new Role("GRADER", "Grader");
    public static final Role STUDENT = new Role("STUDENT", "Student");
    public static final Role GUEST = new Role("GUEST", "Guest");
    public static final Role NONE = new Role("NONE", "None");

    public static final Role DEFAULT = (Role) defineDefault(STUDENT);

    private final String _displayName;

    private Role(String name, String displayName)
    {
      super(name);
      _displayName = displayName;
    }

    public String getIdentifier()
    {
      return getName();
    }

    public String getDisplayName()
    {
      return _displayName;
    }

    public static Role[] getValues()
    {
      return (Role[]) BbEnum.getValues(Role.class);
    }

    /** The role of the given identifier; IllegalArgumentException if there is none. */
    public static Role fromIdentifier(String identifier)
    {
      return (Role) BbEnum.fromExternalString(identifier, Role.class);
    }

    public static Role mapToUserCourseRole(String identifier)
    {
      return fromIdentifier(identifier);
    }
  }
}
