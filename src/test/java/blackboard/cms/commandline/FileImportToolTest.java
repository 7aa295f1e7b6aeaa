/*
 * Tests the import tool, which copies a local folder tree into a content-system folder and creates
 * the destination on the way. Importing a file again stores its new text. Source files are written
 * with CourseFiles and read back by their stored path.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import java.io.File;

import org.junit.Test;

public class FileImportToolTest
{
  @Test
  public void importsTheFolderTreeAndNewVersionsOfImportedFiles() throws Exception
  {
    String dest = "/institution/" + TestHostData.unique("import");
    File source = CourseFiles.local(TestHostData.unique("src"), "a.txt", "alpha", "sub/b.html", "<p>beta</p>");

    TestHost.ToolRun run = TestHost.run(new FileImportTool(source.getPath(), dest));
    assertEquals(run.output, 0, run.exitCode);
    assertEquals("alpha", CourseFiles.text(dest + "/a.txt"));
    assertEquals("<p>beta</p>", CourseFiles.text(dest + "/sub/b.html"));

    // Rewriting a.txt and importing again replaces the stored text with the new version.
    CourseFiles.write(source, "a.txt", "alpha 2");
    assertEquals(0, TestHost.run(new FileImportTool(source.getPath(), dest)).exitCode);
    assertEquals("alpha 2", CourseFiles.text(dest + "/a.txt"));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // One argument instead of a source and a destination is a usage mistake and exits 1.
    TestHost.ToolRun run = TestHost.main(FileImportTool.class, "only-one-argument");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("ERROR: You must provide source and destination path"));

    File source = CourseFiles.local(TestHostData.unique("src"), "a.txt", "alpha");
    String missing = "/" + TestHostData.unique("notop");
    // The destination's parent /notop/x is missing, so the run stops with exit 2 and names that
    // parent.
    run = TestHost.run(new FileImportTool(source.getPath(), missing + "/x/y"));
    assertEquals(2, run.exitCode);
    assertTrue(run.output, run.output.contains("The parent directory " + missing + "/x does not exist"));

    // A single file given as the source, with /institution as the destination, counts as one error
    // and exits 1.
    run = TestHost.run(new FileImportTool(new File(source, "a.txt").getPath(), "/institution"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("1 error(s) occurred."));
  }
}
