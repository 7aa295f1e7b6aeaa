/*
 * Runs the bulk course folder tool with typed answers. An unknown kind is asked for again, and
 * orgs makes only organisation folders. Courses makes course folders but skips a SYSTEM-level
 * course and one with row_status 2, and no input at all ends with exit code 1.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class BulkCourseDirectoryCreationToolTest
{
  @Test
  public void createsTheFoldersOfTheChosenKindOfCourses() throws Exception
  {
    String course = TestHostData.course("crs").getCourseId();
    String org = TestHostData.organization("org").getCourseId();
    String system = TestHostData.course("sys").getCourseId();
    String deleted = TestHostData.course("del").getCourseId();
    // Puts one course at SYSTEM service level and another at row_status 2 straight in the table;
    // neither gets a folder below.
    TestHost.sql("update course_main set service_level = 'SYSTEM' where course_id = '" + system + "'",
                 "update course_main set row_status = 2 where course_id = '" + deleted + "'");

    TestHost.ToolRun run = runWithInput("everything\norgs\n");
    assertEquals(run.output, 0, run.exitCode);
    assertTrue(run.output, run.output.contains("Input not recognized, please try again."));
    assertTrue(StoredEntries.exists("/orgs/" + org));
    assertFalse(StoredEntries.exists("/courses/" + course));

    run = runWithInput("courses\n");
    assertEquals(run.output, 0, run.exitCode);
    assertEquals("rwdm/rwdm", StoredEntries.permissions("/courses/" + course, "G:CR:" + course + ":INSTRUCTOR"));
    // Courses also get a folder under /library/eReserves.
    assertTrue(StoredEntries.exists("/library/eReserves/" + course));
    assertFalse(StoredEntries.exists("/courses/" + system));
    assertFalse(StoredEntries.exists("/courses/" + deleted));
    assertFalse(StoredEntries.exists("/courses/" + org));

    run = runWithInput("");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Error reading input, please try running the tool again."));
  }

  /**
   * Feeds the input as System.in for one run and restores the old stream in the finally, so later
   * tests read the real input.
   */
  private static TestHost.ToolRun runWithInput(String input) throws Exception
  {
    InputStream in = System.in;
    System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
    try
    {
      return TestHost.run(new BulkCourseDirectoryCreationTool());
    }
    finally
    {
      System.setIn(in);
    }
  }
}
