/*
 * Checks the tool that rewrites a copied course's page so that links to the source course's files
 * point at the copies in the target course. copiedPage builds a source course, a target course and
 * a page in the target, and assertRepaired compares the page and its files row with the expected
 * result. The tool is started in three ways: with course ids, with a feed file, and with an extra
 * folder that holds copies. A further test covers the error messages and exit code 1.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.persist.PkId;

import java.io.File;

import org.junit.Test;

public class RepairCopiedFilesToolTest
{
  @Test
  public void linksToTheSourceCourseLeadToTheCopiesInTheTargetCourse() throws Exception
  {
    Course source = TestHostData.course("src");
    Course target = TestHostData.course("tgt");
    String[] page = copiedPage(source, target);

    // A null third argument means there is no extra folder of copies, so only the target course's
    // own folder is searched.
    TestHost.ToolRun run = TestHost.run(new RepairCopiedFilesTool(source.getCourseId(), target.getCourseId(), null));
    assertEquals(run.output, 0, run.exitCode);
    assertRepaired(target, page);
  }

  @Test
  public void aFeedFileNamesTargetAndSourceCourseAfterItsHeaderLine() throws Exception
  {
    Course source = TestHostData.course("src");
    Course target = TestHostData.course("tgt");
    String[] page = copiedPage(source, target);
    // The feed has a header line, a blank line and then one row "target|source" with no directory
    // column; the tool still repairs the page, so the blank line and the missing third column do
    // not stop it.
    File feed = new File(CourseFiles.local(TestHostData.unique("feed"), "feed.txt",
                                           "target|source|directory\n\n" + target.getCourseId() + "|"
                                           + source.getCourseId() + "\n"), "feed.txt");

    assertEquals(0, TestHost.run(new RepairCopiedFilesTool(feed)).exitCode);
    assertRepaired(target, page);
  }

  @Test
  public void copiesInTheOriginalTargetFolderAreFoundThereToo() throws Exception
  {
    Course source = TestHostData.course("src");
    Course target = TestHostData.course("tgt");
    String src = "/courses/" + source.getCourseId();
    String tgt = "/courses/" + target.getCourseId();
    String copies = TestHostData.unique("copies");
    // The folder of copies is the given directory plus the target course id, e.g.
    // /institution/copies_x/TGT.
    String original = "/institution/" + copies + "/" + target.getCourseId();
    CourseFiles.store(src, "moved.png", "M");
    // moved.png exists both in the source course and in the folder of copies, while kept.png
    // exists only in the folder of copies.
    CourseFiles.store("/institution", copies + "/" + target.getCourseId() + "/moved.png", "M",
                      copies + "/" + target.getCourseId() + "/kept.png", "K");
    String[] ids = { CourseFiles.id(src + "/moved.png"), CourseFiles.id(original + "/kept.png") };
    CourseFiles.store(tgt, "page.html", "<img src=\"/bbcswebdav/xid-" + ids[0] + "\"><img src=\"/bbcswebdav/xid-" + ids[1]
                                        + "\">");
    // The content row and the files row are chained with currval, so the files row points at the
    // content item that was just inserted.
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title, cnthndlr_handle) values (course_contents_seq.nextval, "
                 + ((PkId) target.getId()).getPk1() + ", 'page', 'resource/content-file')",
                 "insert into files (pk1, course_contents_pk1, file_name, storage_type) values (files_seq.nextval, "
                 + "course_contents_seq.currval, '" + tgt + "/page.html', 'CS')");

    TestHost.ToolRun run = TestHost.run(new RepairCopiedFilesTool(source.getCourseId(), target.getCourseId(),
                                                                  "/institution/" + copies));
    assertEquals(run.output, 0, run.exitCode);
    // The link to the source's moved.png now leads to the copy in the folder of copies, and the
    // link that already pointed into that folder stays as it was.
    assertEquals("<img src=\"/bbcswebdav/xid-" + CourseFiles.id(original + "/moved.png") + "\"><img src=\"/bbcswebdav/xid-"
                 + ids[1] + "\">", CourseFiles.text(tgt + "/page.html"));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // "-s" alone gives no target course and no feed file, so main exits with 1.
    TestHost.ToolRun run = TestHost.main(RepairCopiedFilesTool.class, "-s", "source-only");
    assertEquals(1, run.exitCode);
    assertTrue(run.output,
               run.output.contains("you must specify either the feedfile or target courseId"));

    run = TestHost.main(RepairCopiedFilesTool.class, "-f", "data/no-such-feed.txt");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Could not find feed file. Please check data/no-such-feed.txt exists"));

    // A feed with only its header line has no rows, which counts as "No input found".
    File headerOnly = new File(CourseFiles.local(TestHostData.unique("feed"), "feed.txt", "target|source\n"), "feed.txt");
    run = TestHost.run(new RepairCopiedFilesTool(headerOnly));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("No input found"));
  }

  /**
   * The course files of a copy: the target course holds copies of the source's files and a page whose links still
   * lead to the source's files (one without a copy) and to one file of its own; a content item of the target course
   * has the page. Returns the ids of the source's files and the target's own file, and the page's file row.
   */
  private static String[] copiedPage(Course source, Course target) throws Exception
  {
    // Returned array: 0 = source img.png, 1 = source pics/deep.png, 2 = source lost.png (no copy
    // in the target), 3 = target own.png, and 4 = the pk1 of the page's files row, set once that
    // row exists.
    String src = "/courses/" + source.getCourseId();
    String tgt = "/courses/" + target.getCourseId();
    CourseFiles.store(src, "img.png", "I", "pics/deep.png", "D", "lost.png", "L");
    CourseFiles.store(tgt, "img.png", "I", "pics/deep.png", "D", "own.png", "O");
    String[] ids = { CourseFiles.id(src + "/img.png"), CourseFiles.id(src + "/pics/deep.png"),
                     CourseFiles.id(src + "/lost.png"), CourseFiles.id(tgt + "/own.png"), null };
    CourseFiles.store(tgt, "page.html", html(ids));
    // The next pk1 values are taken before the insert so that the test knows which files row to
    // read back later.
    long item = CourseFiles.nextPk1("course_contents");
    long file = CourseFiles.nextPk1("files");
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title, cnthndlr_handle) values (" + item + ", "
                 + ((PkId) target.getId()).getPk1() + ", 'page', 'resource/content-file')",
                 "insert into files (pk1, course_contents_pk1, file_name, storage_type) values (" + file + ", " + item
                 + ", '" + tgt + "/page.html', 'CS')");
    ids[4] = String.valueOf(file);
    return ids;
  }

  private static void assertRepaired(Course target, String[] page) throws Exception
  {
    String tgt = "/courses/" + target.getCourseId();
    // Entries 0 and 1 must now be the ids of the target's copies, found by the same relative path.
    // Entry 2 keeps the source id because lost.png has no copy, and entry 3 was already the
    // target's own file.
    String[] repaired = { CourseFiles.id(tgt + "/img.png"), CourseFiles.id(tgt + "/pics/deep.png"), page[2], page[3] };
    assertEquals(html(repaired), CourseFiles.text(tgt + "/page.html"));
    // Besides the page text, the page's files row must now hold "/xid-" plus the page's own id
    // instead of its path.
    assertEquals("/xid-" + CourseFiles.id(tgt + "/page.html"),
                 CourseFiles.select("select file_name from files where pk1 = " + page[4]));
  }

  /**
   * Only entries 0 to 3 become links, one img tag per line; entry 4, the files row pk1, is never
   * written into the page.
   */
  private static String html(String[] ids)
  {
    StringBuilder sb = new StringBuilder("<html><body>\n");
    for (int i = 0; i < 4; i++)
    {
      sb.append("<img src=\"/bbcswebdav/xid-").append(ids[i]).append("\">\n");
    }
    return sb.append("</body></html>").toString();
  }
}
