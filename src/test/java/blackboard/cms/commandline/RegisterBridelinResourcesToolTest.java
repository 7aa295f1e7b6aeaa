/*
 * Checks that the tool marks a resource as linked when rows in cms_resource_link name it, and
 * leaves other resources alone. The test stores two files, adds two link rows for one of them by
 * SQL, runs the tool once, and then asks ResourceLinkManager about each file.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.platform.contentsystem.manager.impl.ResourceLinkManager;
import blackboard.platform.context.ContextManager;

import org.junit.Test;

public class RegisterBridelinResourcesToolTest
{
  @Test
  public void marksEveryLinkedResourceAsLinked() throws Exception
  {
    String folder = "/institution/" + TestHostData.unique("linked");
    CourseFiles.store(folder, "a.txt", "linked twice", "b.txt", "not linked");
    String linked = CourseFiles.id(folder + "/a.txt");
    String unlinked = CourseFiles.id(folder + "/b.txt");
    // The same resource gets two link rows, one for parent 1 and one for parent 2, so the tool
    // meets a duplicate and must still finish with exit code 0.
    for (int parent = 1; parent <= 2; parent++)
    {
      TestHost.sql("insert into cms_resource_link (pk1, parent_pk1, parent_data_type, resource_id, storage_type) values "
                   + "(cms_resource_link_seq.nextval, " + parent + ", 'blackboard.data.content.Content', '" + linked
                   + "', 'PUBLIC')");
    }
    // Rows inserted straight into the table do not yet make the resource linked, so any later true
    // result comes from the tool.
    assertFalse(isLinked(linked));

    TestHost.ToolRun run = TestHost.run(new RegisterBridelinResourcesTool());
    assertEquals(run.output, 0, run.exitCode);
    assertTrue(run.output, run.output.contains("Registration of bridelin resources complete."));
    assertTrue(isLinked(linked));
    // b.txt has no link row, so it must stay unlinked after the run.
    assertFalse(isLinked(unlinked));
  }

  private static boolean isLinked(String resourceId) throws Exception
  {
    // ResourceLinkManager is queried inside an entered context, and the finally block releases it
    // so the next call can enter a new one.
    ContextManager cm = TestHost.enterContext();
    try
    {
      return ResourceLinkManager.getInstance().isLinked(resourceId);
    }
    finally
    {
      cm.releaseContext();
    }
  }
}
