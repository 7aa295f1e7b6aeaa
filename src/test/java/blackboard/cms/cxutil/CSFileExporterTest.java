/*
 * Checks exporting a local file into a course's content system: making a folder, copying the file
 * into it and getting back its URL. It also checks that existing entries are never overwritten and
 * that the kinds of failure can be told apart. Each test enters as a system admin and leaves in a
 * finally block.
 */
package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.filesystem.DuplicateFileException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.export.FileExporterException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class CSFileExporterTest
{
  @Test
  public void exportsALocalFileIntoANewFolderOfTheContentSystem() throws Exception
  {
    User admin = TestHostData.user("exporter", "SYSTEM_ADMIN");
    Course course = TestHostData.course("export");
    TestHostData.enter(admin, course);
    try
    {
      String home = TestCourseContent.home(course);

      // createDir answers the new folder's entry, and its full path is where the file is then
      // copied.
      String folder = CSFileExporter.createDir(home, "reports").getFullPath();
      // copyLocalFileToCS answers a list of URLs. The first is "/xid-" plus the permanent id of
      // the new file, which may be named differently from the local file.
      String url = CSFileExporter.copyLocalFileToCS(localFile("R"), folder, "report.txt").get(0);

      assertEquals("/xid-" + TestCourseContent.docs().getDocument(home + "/reports/report.txt").getPermanentId(), url);
      assertEquals(Arrays.asList("reports", "reports/report.txt"), TestCourseContent.listing(home));
      assertEquals("R", TestCourseContent.read(home + "/reports/report.txt"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void keepsExistingEntriesAndReportsFailedExports() throws Exception
  {
    User admin = TestHostData.user("dupexporter", "SYSTEM_ADMIN");
    Course course = TestHostData.course("dupexport");
    TestHostData.enter(admin, course);
    try
    {
      String home = TestCourseContent.home(course);
      TestCourseContent.csFile(home, "reports/report.txt", "old");
      try
      {
        // An existing file with the same name makes the copy throw DuplicateFileException and
        // keeps the old content.
        CSFileExporter.copyLocalFileToCS(localFile("new"), home + "/reports", "report.txt");
        fail("an existing file is kept");
      }
      catch (DuplicateFileException expected)
      {
        assertEquals("old", TestCourseContent.read(home + "/reports/report.txt"));
      }
      try
      {
        // For a folder, the duplicate comes back as FileExporterException of type DuplicateFile.
        // isDuplicateFileException still recognises it when it is only the cause of another
        // exception.
        CSFileExporter.createDir(home, "reports");
        fail("an existing folder is kept");
      }
      catch (FileExporterException expected)
      {
        assertEquals(FileExporterException.Type.DuplicateFile, expected.getType());
        assertTrue(CSFileExporter.isDuplicateFileException(new Exception(expected)));
      }
      try
      {
        // A missing parent folder is not created. The failure is a FileSystemException but not a
        // duplicate, so callers can tell the two apart.
        CSFileExporter.copyLocalFileToCS(localFile("N"), home + "/missing/deeper", "report.txt");
        fail("a folder below a missing folder is not made");
      }
      catch (FileSystemException expected)
      {
        assertFalse(expected instanceof DuplicateFileException);
      }
      // None of the failed calls changed the course folder.
      assertEquals(Arrays.asList("reports", "reports/report.txt"), TestCourseContent.listing(home));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static File localFile(String text) throws Exception
  {
    // Each call makes its own temporary folder below the working directory, so the local name
    // local.txt never clashes.
    File dir = Files.createTempDirectory(new File(".").toPath(), "export").toFile();
    return TestCourseContent.write(new File(dir, "local.txt"), text);
  }
}
