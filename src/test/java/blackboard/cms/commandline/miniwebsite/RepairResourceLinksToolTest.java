/*
 * Checks the tool that repairs the resource links of a course's mini web site. It rewrites id
 * links in a linked page as relative links, adds a resource link for the site folder and writes an
 * HTML report into the course's archive folder. The page is linked to a content item by a
 * cms_resource_link row, and that row is what leads the tool to the site. A second test covers the
 * messages and exit code 1 for a missing course id, a missing feed file and a feed with no rows.
 */
package blackboard.cms.commandline.miniwebsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.commandline.CourseFiles;
import blackboard.data.course.Course;
import blackboard.persist.PkId;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;

public class RepairResourceLinksToolTest
{
  @Test
  public void linksTheFilesAPageUsesAndWritesTheReport() throws Exception
  {
    Course course = TestHostData.course("minisite");
    long pk1 = ((PkId) course.getId()).getPk1();
    String site = "/courses/" + course.getCourseId() + "/site";
    // The style sheet refers to bg.png by a relative quoted URL, so it also contains a reference
    // to a file in the content system.
    CourseFiles.store("/courses/" + course.getCourseId(), "site/img.png", "I", "site/bg.png", "B", "site/style.css",
                      "body { background-image: url('bg.png') }");
    String img = CourseFiles.id(site + "/img.png");
    // The page has four links: a relative stylesheet link, an xid link to a stored image, a link
    // to a file that does not exist and a mailto link.
    CourseFiles.store(site, "index.html", "<link href=\"style.css\"><img src=\"/bbcswebdav/xid-" + img + "\">"
                                          + "<a href=\"gone.html\">gone</a><a href=\"mailto:a@b.c\">mail</a>");
    long item = CourseFiles.nextPk1("course_contents");
    // The only link row at the start points the content item at index.html.
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title) values (" + item + ", " + pk1 + ", 'site')",
                 "insert into cms_resource_link (pk1, crsmain_pk1, parent_pk1, parent_data_type, resource_id, storage_type) "
                 + "values (cms_resource_link_seq.nextval, " + pk1 + ", " + item + ", 'blackboard.data.content.Content', '"
                 + CourseFiles.id(site + "/index.html") + "', 'PUBLIC')");

    TestHost.ToolRun run = TestHost.run(new RepairResourceLinksTool(course.getCourseId()));
    assertEquals(run.output, 0, run.exitCode);
    // Only the xid link changes, and it becomes "img.png" because the image sits in the same
    // folder as the page; the missing page and the mailto link stay as they were.
    assertEquals("<link href=\"style.css\"><img src=\"img.png\"><a href=\"gone.html\">gone</a><a href=\"mailto:a@b.c\">mail</a>",
                 CourseFiles.text(site + "/index.html"));
    // The new link row is the one for this item whose resource is not index.html, and it must be
    // the site folder.
    assertEquals(CourseFiles.id(site), CourseFiles.select("select resource_id from cms_resource_link where parent_pk1 = "
                                                          + item + " and resource_id <> '"
                                                          + CourseFiles.id(site + "/index.html") + "'"));
    String report = report(course);
    // The report counts two parsed files but only one updated file, because only index.html
    // changes.
    assertTrue(report, report.contains("Content system files parsed: 2"));
    assertTrue(report, report.contains("Resource links created: 1"));
    assertTrue(report, report.contains("<td>" + CourseFiles.id(site) + "</td><td>" + site + "</td>"));
    assertTrue(report, report.contains("Content system files updated: 1"));
    // gone.html is counted as not found and is listed with its full path under the site folder.
    assertTrue(report, report.contains("Referenced content system entries not found: 1"));
    assertTrue(report, report.contains("<li>" + site + "/gone.html</li>"));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(RepairResourceLinksTool.class);
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("you must specify either the feedfile or courseId"));

    run = TestHost.main(RepairResourceLinksTool.class, "-f", "data/no-such-feed.txt");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Could not find feed file. Please check data/no-such-feed.txt exists"));

    File headerOnly = new File(CourseFiles.local(TestHostData.unique("feed"), "feed.txt", "course_id\n"), "feed.txt");
    run = TestHost.run(new RepairResourceLinksTool(headerOnly));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("No input found"));
  }

  private static String report(Course course) throws Exception
  {
    CourseFileManager files = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    // The report goes into "archive" under the course's root directory on disk, and exactly one
    // report is expected because the course is new.
    File[] reports = new File(files.getRootDirectory(course), "archive").listFiles();
    assertEquals(1, reports.length);
    // The name carries an 8-digit and a 6-digit number, e.g.
    // RepairResourceLinks_20200101_120000.html.
    assertTrue(reports[0].getName(), reports[0].getName().matches("RepairResourceLinks_\\d{8}_\\d{6}\\.html"));
    // The \A delimiter makes the Scanner return the whole file as one token.
    return new Scanner(reports[0], "UTF-8").useDelimiter("\\A").next();
  }
}
