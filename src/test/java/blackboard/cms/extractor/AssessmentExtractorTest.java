/*
 * Checks that the assessment extractor adds files to an existing course folder, renames names that
 * clash and fails when its destination folder does not exist. The source file is written into a
 * temporary directory under the working directory. All work runs in a host session as a system
 * administrator inside the course, and the session is left in finally.
 */
package blackboard.cms.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.data.course.Course;
import blackboard.data.user.User;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class AssessmentExtractorTest
{
  @Test
  public void addsAssessmentFilesToAnExistingFolderRenamingClashes() throws Exception
  {
    User admin = TestHostData.user("assessor", "SYSTEM_ADMIN");
    Course course = TestHostData.course("assess");
    TestHostData.enter(admin, course);
    try
    {
      String home = DirectoryStructure.getPathForCourse(course);
      File dir = Files.createTempDirectory(new File(".").toPath(), "assessment").toFile();
      File test = TestCourseContent.write(new File(dir, "test.qti"), "Q");
      AssessmentExtractor extractor = new AssessmentExtractor(course, home);

      extractor.extractAssessments();

      // After extraction, the destination is the given folder with a trailing slash.
      assertEquals(home + "/", extractor.getDestinationLocation());
      assertEquals("test.qti", extractor.addFileToCS(extractor.getDestinationLocation(), test));
      // Adding the same file again gives test(1).qti, with "(1)" put before the extension. The
      // listing then holds both names, sorted.
      assertEquals("test(1).qti", extractor.addFileToCS(extractor.getDestinationLocation(), test));
      assertEquals(Arrays.asList("test(1).qti", "test.qti"), TestCourseContent.listing(home));
      assertEquals("Q", TestCourseContent.read(home + "/test(1).qti"));
      try
      {
        // A destination folder that does not exist makes extractAssessments throw
        // CSFileSystemException.
        new AssessmentExtractor(course, home + "/missing").extractAssessments();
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
}
