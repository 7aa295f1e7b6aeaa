/*
 * Checks that an exact course copy queued as a background task carries along the content-system
 * file that course content links to, and not the other file in the source home. awaitTask polls
 * the task table by title until the task leaves its waiting and running states, so the assertions
 * run only after the copy has finished.
 */
package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.ResourceFile;

import java.util.Arrays;

import org.junit.Test;

public class CourseCloneQueueOperationHandlerImplTest
{
  @Test
  public void queuesAnExactCopyThatTakesTheLinkedFilesOfTheCourseAlong() throws Exception
  {
    User admin = TestHostData.user("copier", "SYSTEM_ADMIN");
    Course source = TestHostData.course("copysrc");
    Course target = TestHostData.course("copytgt");
    TestHostData.enter(admin, source);
    try
    {
      String home = TestCourseContent.home(source);
      ResourceFile linked = TestCourseContent.csFile(home, "week1/linked.txt", "L");
      TestCourseContent.csFile(home, "unlinked.txt", "U");
      Id item = TestCourseContent.item(source, null, "Reading", "resource/content-file", null);
      // Only linked.txt is registered as a resource of a content item; unlinked.txt has no link.
      TestCourseContent.docs().registerResourceLink(source.getId(), item, linked.getLocation(),
                                                    ICSResourceLink.StorageType.PUBLIC);

      new CourseCloneQueueOperationHandlerImpl().queueExactCopyCloneTask(source, target, false);

      // The queued task is found by the title "Copy <source> to <target>".
      assertEquals("COMPLETE", awaitTask("Copy " + source.getCourseId() + " to " + target.getCourseId()));
      String targetHome = TestCourseContent.docs().getHomeDirectory(target);
      // Only the linked file, with its folder, reaches the target home.
      assertEquals(Arrays.asList("week1", "week1/linked.txt"), TestCourseContent.listing(targetHome));
      assertEquals("L", TestCourseContent.read(targetHome + "/week1/linked.txt"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** The status of the queued task once it has run. */
  private static String awaitTask(String title) throws Exception
  {
    // Polls every 100 ms up to 600 times, so at most about a minute. A null status means no row
    // exists yet. Any status other than WAITING or RUNNING ends the wait, and "still queued" is
    // answered on timeout so that the assertion fails.
    for (int i = 0; i < 600; i++)
    {
      String status = TestCourseContent.query("select status from queued_tasks where title = '" + title + "'");
      if (status != null && !status.equals("WAITING") && !status.equals("RUNNING"))
      {
        return status;
      }
      Thread.sleep(100);
    }
    return "still queued";
  }
}
