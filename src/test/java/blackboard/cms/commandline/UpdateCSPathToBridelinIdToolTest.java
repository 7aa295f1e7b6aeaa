/*
 * Checks the tool that replaces content-system paths with "/xid-" id references. It covers three
 * places: links inside course_contents.main_data, files.file_name and course_main.banner_url. The
 * helpers insert rows by SQL with pk1 values that are known in advance, so the test can read the
 * same rows back after the run. The second test lists values the tool must leave unchanged and
 * runs the tool twice.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.persist.PkId;

import org.junit.Test;

public class UpdateCSPathToBridelinIdToolTest
{
  @Test
  public void pathsAndWebdavLinksBecomePermanentIdReferences() throws Exception
  {
    Course course = TestHostData.course("cspath");
    String home = "/courses/" + course.getCourseId();
    // One file name has a space, so the test can check that an encoded link (%20) still matches
    // the stored name "sub/b b.html".
    CourseFiles.store(home, "a.txt", "alpha", "sub/b b.html", "<p>beta</p>");
    String a = CourseFiles.id(home + "/a.txt");
    String b = CourseFiles.id(home + "/sub/b b.html");
    // The first link is a full URL that includes a host, while the second is a bare /bbcswebdav
    // path with %20 for the space.
    long item = item(course, "<a href=\"https://localhost/bbcswebdav" + home + "/a.txt\">a</a><img src=\"/bbcswebdav"
                             + home + "/sub/b%20b.html\">");
    long file = file(item, home + "/a.txt");
    TestHost.sql("update course_main set banner_url = '" + home + "/sub/b b.html' where pk1 = " + pk1(course));

    TestHost.ToolRun run = TestHost.run(new UpdateCSPathToBridelinIdTool());
    assertEquals(run.output, 0, run.exitCode);
    assertEquals("<a href=\"https://localhost/bbcswebdav/xid-" + a + "\">a</a><img src=\"/bbcswebdav/xid-" + b + "\">",
                 CourseFiles.select("select main_data from course_contents where pk1 = " + item));
    assertEquals("/xid-" + a, CourseFiles.select("select file_name from files where pk1 = " + file));
    // The banner value keeps its raw space, and it still turns into the id of b b.html.
    assertEquals("/xid-" + b, CourseFiles.select("select banner_url from course_main where pk1 = " + pk1(course)));
  }

  @Test
  public void otherValuesAndSecondRunsLeaveTheColumnsAsTheyAre() throws Exception
  {
    Course course = TestHostData.course("cspath");
    String home = "/courses/" + course.getCourseId();
    CourseFiles.store(home, "a.txt", "alpha");
    String a = CourseFiles.id(home + "/a.txt");
    // One link points to a file that was never stored and the other is already an xid reference,
    // so neither can change.
    String text = "<a href=\"/bbcswebdav" + home + "/gone.txt\">gone</a> <a href=\"/bbcswebdav/xid-" + a + "\">a</a>";
    long item = item(course, text);
    // None of these rows may change: a file name with a host, one that is already an xid
    // reference, a path to a missing file, and a path with no leading slash.
    long[] files = { file(item, "http://example.com" + home + "/a.txt"), file(item, "/xid-" + a),
                     file(item, home + "/gone.txt"), file(item, "courses/" + course.getCourseId() + "/a.txt") };

    // The second pass shows that running the tool again changes nothing.
    for (int run = 0; run < 2; run++)
    {
      assertEquals(0, TestHost.run(new UpdateCSPathToBridelinIdTool()).exitCode);
      assertEquals(text, CourseFiles.select("select main_data from course_contents where pk1 = " + item));
      assertEquals("http://example.com" + home + "/a.txt", fileName(files[0]));
      assertEquals("/xid-" + a, fileName(files[1]));
      assertEquals(home + "/gone.txt", fileName(files[2]));
      assertEquals("courses/" + course.getCourseId() + "/a.txt", fileName(files[3]));
    }
  }

  private static long pk1(Course course)
  {
    return ((PkId) course.getId()).getPk1();
  }

  private static long item(Course course, String html) throws Exception
  {
    long pk1 = CourseFiles.nextPk1("course_contents");
    // Single quotes in the HTML are doubled so that the text can sit inside an SQL string literal.
    // 'H' marks the text as HTML.
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title, main_data, text_format_type) values (" + pk1 + ", "
                 + pk1(course) + ", 'item', '" + html.replace("'", "''") + "', 'H')");
    return pk1;
  }

  private static long file(long item, String fileName) throws Exception
  {
    long pk1 = CourseFiles.nextPk1("files");
    TestHost.sql("insert into files (pk1, course_contents_pk1, file_name, storage_type) values (" + pk1 + ", " + item
                 + ", '" + fileName + "', 'CS')");
    return pk1;
  }

  private static String fileName(long file) throws Exception
  {
    return CourseFiles.select("select file_name from files where pk1 = " + file);
  }
}
