/*
 * Checks the course role access tool. It gives the principal "G:CR:<courseId>:<ROLE>" rights on a
 * folder inside the course and on everything below that folder. It also checks the messages and
 * exit code 1 for a missing argument, an unknown role, bad perms and an unknown course.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.CourseMembership;

import org.junit.Test;

public class UpdateCourseRoleAccessControlToolTest
{
  @Test
  public void givesTheRoleOfTheCourseThePermissionsOnTheFolderAndEverythingBelow() throws Exception
  {
    String course = TestHostData.course("crs").getCourseId();
    // CourseDirectoryCreationTool runs first to create the course folder, and the notes folder and
    // its subfolder are then made inside it.
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(course)).exitCode);
    String dir = "/courses/" + course + "/notes";
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "/sub")).exitCode);

    assertEquals(0, TestHost.run(new UpdateCourseRoleAccessControlTool(dir, course, CourseMembership.Role.STUDENT,
                                                                       "rw")).exitCode);
    // "rw" is given on notes and must also appear on notes/sub.
    assertEquals("rw--/rw--", StoredEntries.permissions(dir + "/sub", "G:CR:" + course + ":STUDENT"));
    // The course's own folder, which is above the target folder, holds only read for the role and
    // not the rw that was given below it.
    assertEquals("r---/r---", StoredEntries.permissions("/courses/" + course, "G:CR:" + course + ":STUDENT"));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // Only three arguments are given, so perms are missing.
    TestHost.ToolRun run = TestHost.main(UpdateCourseRoleAccessControlTool.class, "/courses", "C1", "student");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the path, courseId, role and perms."));
    run = TestHost.main(UpdateCourseRoleAccessControlTool.class, "/courses", "C1", "professor", "r");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("ERROR: The role you provide must be one of the following: STUDENT, "
                                               + "INSTRUCTOR, TEACHING_ASSISTANT,COURSE_BUILDER, GRADER, or GUEST."));
    // "student" in lower case gets past the role check and the run fails only on the perms "all",
    // so the role name is not matched by case.
    run = TestHost.main(UpdateCourseRoleAccessControlTool.class, "/courses", "C1", "student", "all");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The perms must be equal to 'NONE' or a subset of 'rwdm'."));

    String id = TestHostData.unique("nocrs");
    run = TestHost.run(new UpdateCourseRoleAccessControlTool("/courses", id, CourseMembership.Role.GRADER, "r"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The course " + id + " does not exist."));
    // A failed run leaves no entry for the role principal on /courses.
    assertNull(StoredEntries.permissions("/courses", "G:CR:" + id + ":GRADER"));
  }
}
