/*
 * Tests the full-text index tool through its two actions. UPDATE indexes stored files so that a
 * content search finds a word only in the file that holds it, and UNLOCK removes a leftover Lucene
 * write lock. Any other action name passed to main is refused with exit 1.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.search.content.ContentSearch2;

import java.io.File;
import java.util.Collections;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;

public class FullTextIndexToolTest
{
  /** The tool's actions, as its main makes them from the arguments UNLOCK and UPDATE. */
  private static final int UNLOCK = 1;
  private static final int UPDATE = 2;

  @Test
  public void updateIndexesTheTextOfTheStoredFiles() throws Exception
  {
    // Underscores are removed so the unique word is one plain word for the search.
    String word = TestHostData.unique("zebra").replace("_", "");
    String folder = "/institution/" + TestHostData.unique("fulltext");
    CourseFiles.store(folder, "a.txt", "a striped " + word + " runs", "b.html", "<p>no such animal</p>");

    TestHost.ToolRun run = TestHost.run(new FullTextIndexTool(UPDATE));
    assertEquals(run.output, 0, run.exitCode);
    // Only a.txt holds the word, so the search must return exactly its entry id; b.html shows that
    // unrelated files stay out.
    assertEquals(Collections.singleton(CourseFiles.id(folder + "/a.txt")), new ContentSearch2().findEntryIDs(word, "default"));
  }

  @Test
  public void unlockRemovesALeftOverLockAndABadActionIsRefused() throws Exception
  {
    // An update run first, so the index folder exists before the lock file is placed in it.
    TestHost.run(new FullTextIndexTool(UPDATE));
    File index = new File(Parameters.getGlobalParameter(Parameters.INDEX_LOCATION).getValue());
    // A write.lock file in the index folder is what Lucene's IndexWriter.isLocked reports as a
    // lock.
    assertTrue(new File(index, "write.lock").createNewFile());
    Directory dir = FSDirectory.getDirectory(index);
    assertTrue(IndexWriter.isLocked(dir));

    assertEquals(0, TestHost.run(new FullTextIndexTool(UNLOCK)).exitCode);
    assertFalse(IndexWriter.isLocked(dir));
    // Closes the Lucene directory opened for the lock checks.
    dir.close();

    TestHost.ToolRun run = TestHost.main(FullTextIndexTool.class, "REBUILD");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Please specify an action of either 'UPDATE' or 'UNLOCK'."));
  }
}
