/*
 * Tests the tool that moves a course's home folder in the content system. It takes one course id,
 * a data source batch uid or a feed file, together with a target path, and creates the new folder.
 * Results are read back with the document manager's getHomeDirectory and with StoredEntries. The
 * first test also shows that once the home has moved, the course creation tool puts its
 * permissions on the new folder and makes no /courses folder. The feed test shows that bad lines
 * are reported or skipped while the run still exits 0.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class CourseDirectoryUpdateToolTest
{
  @Test
  public void createsTheNewHomeFolderAndMakesItTheCoursesHome() throws Exception
  {
    Course course = TestHostData.course("crs");
    String home = "/institution/" + TestHostData.unique("home");

    // The four constructor arguments are course id, batch uid, feed path and new home; the
    // trailing slash here does not show up in the stored home path.
    assertEquals(0, TestHost.run(new CourseDirectoryUpdateTool(course.getCourseId(), null, null, home + "/")).exitCode);
    assertTrue(StoredEntries.exists(home));
    assertEquals(home, homeOf(course));

    // Running the creation tool afterwards works on the moved home: the admin permissions land
    // there and no folder appears under /courses.
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(course.getCourseId())).exitCode);
    assertEquals("rwdm/rwdm", StoredEntries.permissions(home, "G:SR:SYSTEM_ADMIN"));
    assertFalse(StoredEntries.exists("/courses/" + course.getCourseId()));
  }

  @Test
  public void takesTheCoursesOfADataSourceOrAFeedFile() throws Exception
  {
    String batchUid = TestHostData.unique("ds");
    Course a = TestHostData.course("crs");
    Course b = TestHostData.course("crs");
    // Links both courses to a new data source row through course_main.data_src_pk1, so the tool
    // can find them by the batch uid.
    TestHost.sql("insert into data_source (pk1, batch_uid) values (data_source_seq.nextval, '" + batchUid + "')",
                 "update course_main set data_src_pk1 = (select pk1 from data_source where batch_uid = '" + batchUid
                 + "') where course_id in ('" + a.getCourseId() + "', '" + b.getCourseId() + "')");
    String shared = "/library/" + TestHostData.unique("shared");
    // In batch-uid mode both courses of the data source get the same home path.
    assertEquals(0, TestHost.run(new CourseDirectoryUpdateTool(null, batchUid, null, shared)).exitCode);
    assertEquals(shared, homeOf(a));
    assertEquals(shared, homeOf(b));

    Course c = TestHostData.course("crs");
    Course d = TestHostData.course("crs");
    String missingRoot = "/institution/" + TestHostData.unique("none");
    File feed = new File("data/" + TestHostData.unique("feed") + ".txt");
    FileOutputStream out = new FileOutputStream(feed);
    // Lines between the header and footer markers read 'courseId,path'. The second line names an
    // unknown course, and the third a path whose root folder does not exist.
    out.write(("***FileHeader\n" + c.getCourseId() + ",/library/" + c.getCourseId() + "\n"
               + TestHostData.unique("nocrs") + ",/library/x\n"
               + d.getCourseId() + "," + missingRoot + "/x\n***FileFooter\n").getBytes("UTF-8"));
    out.close();
    TestHost.ToolRun run = TestHost.run(new CourseDirectoryUpdateTool(null, null, feed.getPath(), null));
    assertEquals(0, run.exitCode);
    assertEquals("/library/" + c.getCourseId(), homeOf(c));
    assertTrue(StoredEntries.exists("/library/" + c.getCourseId()));
    // The missing root is reported without failing the run, and course d keeps its default
    // /courses home.
    assertTrue(run.output, run.output.contains(missingRoot + " does not exist."));
    assertEquals("/courses/" + d.getCourseId(), homeOf(d));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // Giving only -p, with no course, data source or file, is a usage mistake and exits 1.
    TestHost.ToolRun run = TestHost.main(CourseDirectoryUpdateTool.class, "-p", "/institution/x");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide correct parameters for course and directory you wish to update."));
    run = TestHost.main(CourseDirectoryUpdateTool.class, "-f", "data/" + TestHostData.unique("nofile"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Could not find file. Please provide whole path and file name."));

    // An unknown course in a direct run exits 1, unlike an unknown course inside a feed.
    assertEquals(1, TestHost.run(new CourseDirectoryUpdateTool(TestHostData.unique("nocrs"), null, null, "/library/x")).exitCode);
  }

  /**
   * Asks the document manager for the course's current home directory path.
   */
  private static String homeOf(Course course) throws Exception
  {
    return ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(course);
  }
}
