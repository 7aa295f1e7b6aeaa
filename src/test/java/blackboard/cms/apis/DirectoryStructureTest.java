/*
 * Checks where the folders of courses and organisations sit, and that folders are made only for a
 * course stored in the database. An organisation is a course row of service level COMMUNITY; it is
 * expected under /orgs with no eReserves folder, while an ordinary course has both a /courses and
 * a /library/eReserves path.
 */
package blackboard.cms.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.platform.context.ContextManager;

import org.junit.Test;

public class DirectoryStructureTest
{
  @Test
  public void coursesAndOrganisationsHaveTheirFoldersInTheirOwnAreas() throws Exception
  {
    Course course = TestHostData.course("crs");
    Course org = TestHostData.organization("org");
    assertEquals("/courses/" + course.getCourseId(), DirectoryStructure.getPathForCourse(course));
    assertEquals("/library/eReserves/" + course.getCourseId(), DirectoryStructure.getPathForCourseEReserves(course));
    assertEquals("/orgs/" + org.getCourseId(), DirectoryStructure.getPathForCourse(org));
    assertNull(DirectoryStructure.getPathForCourseEReserves(org));
  }

  @Test
  public void onlyASavedCourseGetsFolders() throws Exception
  {
    // The Course is built in memory and never inserted, so it has a course id but no stored row.
    Course course = new Course();
    course.setCourseId(TestHostData.unique("unsaved"));
    ContextManager cm = TestHost.enterContext();
    try
    {
      DirectoryStructure.createCourseDirectories(course);
      // fail() throws an AssertionError, which the catch below does not take, so the test fails if
      // the call returns normally.
      fail();
    }
    catch (DirectoryCreationException e)
    {
      assertEquals(DirectoryCreationException.COURSE_DOES_NOT_EXIST, e.getReason());
      assertEquals("The course " + course.getCourseId() + " has not been persisted.", e.getMessage());
    }
    finally
    {
      cm.releaseContext();
    }
    // The refused call must leave no course folder behind.
    assertFalse(StoredEntries.exists("/courses/" + course.getCourseId()));
  }
}
