/*
 * Runs the course file backup tool. One test stores two files in a course folder and reads back
 * the single zip the tool writes. The other checks the exit code and message for a missing
 * argument, an unknown course and a folder that cannot be made.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;

import java.io.File;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

public class BackupCourseFilesToolTest
{
  @Test
  public void zipsTheFilesOfTheCourseFolder() throws Exception
  {
    Course course = TestHostData.course("backup");
    CourseFiles.store("/courses/" + course.getCourseId(), "a.txt", "alpha", "week1/b.html", "<p>beta</p>");
    File folder = new File("data/backup-" + course.getCourseId());

    TestHost.ToolRun run = TestHost.run(new BackupCourseFilesTool(course.getCourseId(), folder.getPath()));
    assertEquals(run.output, 0, run.exitCode);
    File[] zips = folder.listFiles();
    assertEquals(1, zips.length);
    // The name is the course id, an 8-digit and a 6-digit number, then .zip.
    assertTrue(zips[0].getName(), zips[0].getName().matches(course.getCourseId() + "_\\d{8}_\\d{6}\\.zip"));
    // A TreeMap sorts entry names, so the string compared below does not depend on the zip's
    // order.
    Map<String, String> entries = new TreeMap<String, String>();
    ZipFile zip = new ZipFile(zips[0]);
    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
    {
      ZipEntry entry = e.nextElement();
      // The \A delimiter makes next() return the whole entry as one string.
      entries.put(entry.getName(), new Scanner(zip.getInputStream(entry), "UTF-8").useDelimiter("\\A").next());
    }
    zip.close();
    // Entry names are relative to the course folder, with subfolders kept.
    assertEquals("{a.txt=alpha, week1/b.html=<p>beta</p>}", entries.toString());
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(BackupCourseFilesTool.class, "course-without-path");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the courseId and path."));

    run = TestHost.run(new BackupCourseFilesTool(TestHostData.unique("nocourse"), "data"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The course with the provided course id does not exist."));

    Course course = TestHostData.course("backup");
    run = TestHost.run(new BackupCourseFilesTool(course.getCourseId(), "data/no-such-folder/backup"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Disable to make the folder with the provided path."));
  }
}
