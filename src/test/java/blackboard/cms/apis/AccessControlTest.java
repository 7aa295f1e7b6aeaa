/*
 * Creates a folder with the directory-creation tool, grants a course's STUDENT and INSTRUCTOR role
 * groups permissions on it in the installation's context, and reads back the stored permission
 * strings. The student is granted with only the first two flags set, the instructor with all five;
 * a child folder made afterwards then carries the instructor's full permissions and none of the
 * student's.
 */
package blackboard.cms.apis;

import static org.junit.Assert.assertEquals;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.commandline.DirectoryCreationTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.platform.context.ContextManager;

import org.junit.Test;

public class AccessControlTest
{
  @Test
  public void newEntriesBelowInheritThePermissionsOnlyWhenAsked() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("acl");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    Course course = TestHostData.course("crs");
    String student = "G:CR:" + course.getCourseId() + ":STUDENT";
    String instructor = "G:CR:" + course.getCourseId() + ":INSTRUCTOR";

    // The updates run in the virtual installation's context, which is released in finally even if
    // an update throws.
    ContextManager cm = TestHost.enterContext();
    try
    {
      AccessControl.updateAccessControlForCourseRole(dir, course, CourseMembership.Role.STUDENT, true, true, false,
                                                     false, false);
      AccessControl.updateAccessControlForCourseRole(dir, course, CourseMembership.Role.INSTRUCTOR, true, true, true,
                                                     true, true);
    }
    finally
    {
      cm.releaseContext();
    }
    assertEquals("rw--/----", StoredEntries.permissions(dir, student));
    assertEquals("rwdm/rwdm", StoredEntries.permissions(dir, instructor));

    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "/new")).exitCode);
    assertEquals("----/----", StoredEntries.permissions(dir + "/new", student));
    assertEquals("rwdm/rwdm", StoredEntries.permissions(dir + "/new", instructor));
  }
}
