/*
 * Builds course content areas, folders and attached files through the test helpers, runs
 * CourseFileExtractor over them and checks the folders, files and log it writes. Listeners are
 * registered on the extractor's event manager before extract() and receive its messages, either as
 * HTML or as text through a stream logger. The second test extracts twice into the same course
 * folder, so the destination folder and a file name clash. extractor() hands each extractor every
 * table-of-contents entry loaded for the course.
 */
package blackboard.cms.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.db.logging.StreamLogger;
import blackboard.persist.Id;
import blackboard.persist.navigation.CourseTocDbLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** Extracting a course's content files into its content-system folder, as the host starts it. */
public class CourseFileExtractorTest
{
  @Test
  public void extractsTheFilesOfTheContentAreasWithALog() throws Exception
  {
    User admin = TestHostData.user("extractor", "SYSTEM_ADMIN");
    Course course = TestHostData.course("extract");
    TestHostData.enter(admin, course);
    try
    {
      Id area = TestCourseContent.area(course, "Lectures");
      // The item lies in folder Week 1 of area Lectures, so its attachment is expected at
      // Lectures/Week 1/slides.txt.
      Id item = TestCourseContent.item(course, TestCourseContent.folder(course, area, "Week 1"), "Slides",
                                       "resource/content-file", null);
      TestCourseContent.attach(course, item, "slides.txt", "S");
      // An area without files gets no folder, as the listing shows, but it gets a log section
      // saying it has none.
      TestCourseContent.area(course, "Empty");
      CourseFileExtractor extractor = extractor(course, DirectoryStructure.getPathForCourse(course));
      HtmlLogExtractorListener html = new HtmlLogExtractorListener();
      // The listener is registered before extract() runs, so it receives that run's messages.
      extractor.getFileExtractorEventManager().registerListener(html);

      extractor.extract();

      // The destination is a folder named after the course id plus "_files", inside
      // /courses/<courseId>.
      String files = "/courses/" + course.getCourseId() + "/" + course.getCourseId() + "_files";
      assertEquals(files, extractor.getDestinationLocation());
      // Paths in the listing are relative to the destination and sorted. The extraction log is
      // written into the destination too.
      assertEquals(Arrays.asList("Lectures", "Lectures/Week 1", "Lectures/Week 1/slides.txt", "extraction_log.txt"),
                   TestCourseContent.listing(files));
      assertEquals("S", TestCourseContent.read(files + "/Lectures/Week 1/slides.txt"));
      String log = TestCourseContent.read(files + "/extraction_log.txt");
      assertTrue(log, log.contains("  Course: " + course.getCourseId() + "\n  Destination: " + files + "\n\n  Lectures\n"
                                   + "    Added folder " + files + "/Lectures\n    Added folder " + files
                                   + "/Lectures/Week 1\n    Added file " + files + "/Lectures/Week 1/slides.txt\n"));
      assertTrue(log, log.contains("  Empty\n    The area Empty has no files.\n"));
      // The HTML listener opens a list, shows each area title in bold and ends each message with
      // <br>.
      assertTrue(html.getHtml(), html.getHtml().startsWith("<UL>\n<li><strong>Lectures</strong></li><br>\nAdded folder "
                                                            + files + "/Lectures<br>\n"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void renamesClashingNamesSkipsCartridgeContentAndNeedsAnExistingFolder() throws Exception
  {
    User admin = TestHostData.user("clashextractor", "SYSTEM_ADMIN");
    Course course = TestHostData.course("clash");
    TestHostData.enter(admin, course);
    try
    {
      Id area = TestCourseContent.area(course, "Notes");
      TestCourseContent.attach(course, TestCourseContent.item(course, area, "A", "resource/content-file", null), "n.txt", "1");
      TestCourseContent.attach(course, TestCourseContent.item(course, area, "B", "resource/content-file", null), "n.txt", "2");
      Id imported = TestCourseContent.item(course, area, "C", "resource/content-file", null);
      // Setting cartridge_ind to 'Y' directly marks item C as cartridge content. Its cc.txt is
      // then expected to be missing from the extracted listing.
      TestHost.sql("update course_contents set cartridge_ind = 'Y' where pk1 = " + TestCourseContent.pk1(imported));
      TestCourseContent.attach(course, imported, "cc.txt", "3");
      String home = DirectoryStructure.getPathForCourse(course);
      // The first extraction takes the <courseId>_files name, so the second one has to pick
      // another.
      extractor(course, home).extract();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      CourseFileExtractor again = extractor(course, home);
      again.getFileExtractorEventManager().registerListener(new TextLogExtractorListener(
          new StreamLogger(new PrintStream(bytes, true, "UTF-8"))));

      again.extract();

      // The clashing folder name gets "(1)" appended.
      String second = home + "/" + course.getCourseId() + "_files(1)";
      assertEquals(second, again.getDestinationLocation());
      // Items A and B both attach n.txt. The second copy is renamed n(1).txt and holds B's content
      // "2".
      assertEquals(Arrays.asList("Notes", "Notes/n(1).txt", "Notes/n.txt", "extraction_log.txt"),
                   TestCourseContent.listing(second));
      assertEquals("2", TestCourseContent.read(second + "/Notes/n(1).txt"));
      String log = bytes.toString("UTF-8");
      // Text listener lines carry an "INFO:" prefix and name the folder in which the rename
      // happened.
      assertTrue(log, log.contains("INFO:   Renamed file n.txt to n(1).txt in " + second + "/Notes\n"));
      try
      {
        // A destination that does not exist makes extract() throw CSFileSystemException.
        extractor(course, home + "/missing").extract();
        fail("the destination folder must exist");
      }
      catch (CSFileSystemException expected)
      {
      }
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** An extractor of the course's content areas, as the host makes it. */
  private static CourseFileExtractor extractor(Course course, String location) throws Exception
  {
    CourseFileExtractor extractor = new CourseFileExtractor(course, location);
    // Each table-of-contents entry of the course is added, including the Empty area, so the
    // extractor is handed every area.
    for (CourseToc toc : CourseTocDbLoader.Default.getInstance().loadByCourseId(course.getId()))
    {
      extractor.addCourseToc(toc);
    }
    return extractor;
  }
}
