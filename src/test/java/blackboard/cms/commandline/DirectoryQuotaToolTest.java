/*
 * Tests the quota tool, which takes a folder's size limit in megabytes, stores it in bytes and
 * keeps the folder's protected flag. Usage mistakes exit 1 and unusable targets exit 2. The last
 * test runs tools through main on their own file-based H2 database, which shows that the folder
 * and its quota last between runs and that an import over the quota fails.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class DirectoryQuotaToolTest
{
  @Test
  public void setsTheQuotaInMegabytesAndKeepsTheProtectedFlag() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("quota");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryQuotaTool(dir, 3)).exitCode);
    // 3 MB is stored as 3 × 1048576 = 3145728 bytes, and a plain folder keeps flag N.
    assertEquals("3145728/N", StoredEntries.quota(dir));

    String course = TestHostData.course("crs").getCourseId();
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(course)).exitCode);
    // The doubled slash is accepted; 10 MB becomes 10485760 bytes, and the course folder's Y flag
    // is kept.
    assertEquals(0, TestHost.run(new DirectoryQuotaTool("/courses//" + course, 10)).exitCode);
    assertEquals("10485760/Y", StoredEntries.quota("/courses/" + course));
    // A quota of -1 is stored as given, still with flag Y.
    assertEquals(0, TestHost.run(new DirectoryQuotaTool("/courses/" + course, -1)).exitCode);
    assertEquals("-1/Y", StoredEntries.quota("/courses/" + course));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(DirectoryQuotaTool.class, "/institution");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the path and a quota in MB or the value 'NONE'."));
    // A unit suffix is rejected, since only an integer or NONE is taken.
    run = TestHost.main(DirectoryQuotaTool.class, "/institution", "5MB");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The quota must be an integer (in MB) or the value 'NONE'."));

    String missing = "/institution/" + TestHostData.unique("none");
    run = TestHost.run(new DirectoryQuotaTool(missing, 5));
    // Exit code 2 marks a target that cannot take a quota: a missing entry, a file, or the
    // /courses root.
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

  @Test
  public void theFolderAndItsQuotaLastAcrossSeparateRuns() throws Exception
  {
    String run = TestHostData.unique("runs");
    // Each mainOn call opens this H2 file database in Oracle mode, so a later run sees what an
    // earlier one stored.
    String db = "jdbc:h2:./data/" + run + "/bb;MODE=Oracle;NON_KEYWORDS=VALUE";
    assertEquals(0, TestHost.mainOn(db, DirectoryCreationTool.class, "/institution/kept").exitCode);
    assertEquals(0, TestHost.mainOn(db, DirectoryQuotaTool.class, "/institution/kept", "1").exitCode);

    File source = new File("data/" + run + "/in");
    source.mkdirs();
    FileOutputStream out = new FileOutputStream(new File(source, "big.bin"));
    // 2 MB of zeros is more than the 1 MB quota, so the import reports one error and exits 1.
    out.write(new byte[2 * 1024 * 1024]);
    out.close();
    TestHost.ToolRun imported = TestHost.mainOn(db, FileImportTool.class, source.getPath(), "/institution/kept/in");
    assertEquals(imported.output, 1, imported.exitCode);
    assertTrue(imported.output, imported.output.contains("1 error(s) occurred."));
  }
}
