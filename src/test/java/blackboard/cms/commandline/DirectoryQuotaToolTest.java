package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import org.junit.Test;

public class DirectoryQuotaToolTest
{
  @Test
  public void setsTheQuotaInMegabytesAndKeepsTheProtectedFlag() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("quota");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryQuotaTool(dir, 3)).exitCode);
    assertEquals("3145728/N", StoredEntries.quota(dir));

    String course = TestHostData.course("crs").getCourseId();
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(course)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryQuotaTool("/courses//" + course, 10)).exitCode);
    assertEquals("10485760/Y", StoredEntries.quota("/courses/" + course));
    assertEquals(0, TestHost.run(new DirectoryQuotaTool("/courses/" + course, -1)).exitCode);
    assertEquals("-1/Y", StoredEntries.quota("/courses/" + course));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(DirectoryQuotaTool.class, "/institution");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the path and a quota in MB or the value 'NONE'."));
    run = TestHost.main(DirectoryQuotaTool.class, "/institution", "5MB");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The quota must be an integer (in MB) or the value 'NONE'."));

    String missing = "/institution/" + TestHostData.unique("none");
    run = TestHost.run(new DirectoryQuotaTool(missing, 5));
    assertEquals(2, run.exitCode);
    assertTrue(run.output, run.output.contains("The entry " + missing + " cannot be reached."));
    String dir = "/institution/" + TestHostData.unique("quota");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    StoredEntries.storeFile(dir, "a.txt", "alpha");
    run = TestHost.run(new DirectoryQuotaTool(dir + "/a.txt", 5));
    assertEquals(2, run.exitCode);
    assertTrue(run.output, run.output.contains("'" + dir + "/a.txt' is not a directory."));
    run = TestHost.run(new DirectoryQuotaTool("/courses", 5));
    assertEquals(2, run.exitCode);
    assertTrue(run.output, run.output.contains("'/courses' can not be assigned a quota."));
  }
}
