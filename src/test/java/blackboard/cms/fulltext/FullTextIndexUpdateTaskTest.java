/*
 * Runs FullTextIndexUpdateTask directly after setting its hour, duration and last-run start in
 * CSConfig. A content search then shows which stored Word documents the index finds. Each document
 * is built with Apache POI and stored in a user's folder. found() joins the matching entry ids
 * with commas, so an empty string means the word is not indexed. The runs depend on each other,
 * because each one reads the last-run start that earlier runs or the test left in the
 * configuration.
 */
package blackboard.cms.fulltext;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.util.CSConfig;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.search.content.ContentSearch2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

/** The server's timer runs the full-text index update each period; it rebuilds the index once in the hour set for it. */
public class FullTextIndexUpdateTaskTest
{
  @Test
  public void timerRebuildsTheIndexOfWordDocumentsOnceInItsHour() throws Exception
  {
    // The nanoTime suffix makes each word unique, so documents from earlier runs cannot match.
    String first = "quokka" + System.nanoTime();
    String second = "wombat" + System.nanoTime();
    String firstId = store("first.docx", first);

    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    // The hour is set one ahead of now, with 23 wrapping to 0, so this first run falls outside it
    // and indexes nothing.
    CSConfig.setFullText_Hour(String.valueOf((hour + 1) % 24));
    CSConfig.setFullText_Duration("5");
    // A null last-run start stands for no run yet in this period.
    CSConfig.setFullText_LastRunStarted(null);
    new FullTextIndexUpdateTask().run();
    assertEquals("", found(first));

    CSConfig.setFullText_Hour(String.valueOf(hour));
    new FullTextIndexUpdateTask().run();
    // Inside the set hour the run rebuilds the index and records its status.
    assertEquals("Completed successfully", CSConfig.getFullText_LastRunStatus());
    assertEquals(firstId, found(first));

    // the next runs in the same hour leave the index as it is
    String secondId = store("second.docx", second);
    // This run is in the same hour, and the last start is already set by the previous run, so the
    // new document is not indexed.
    new FullTextIndexUpdateTask().run();
    assertEquals("", found(second));
    CSConfig.setFullText_LastRunStarted(null);
    // With the last start cleared but a duration of 0, the run still does not index.
    CSConfig.setFullText_Duration("0");
    new FullTextIndexUpdateTask().run();
    assertEquals("", found(second));
    CSConfig.setFullText_Duration("5");
    // With the duration back at 5 and the last start still cleared, the run rebuilds and finds the
    // second document.
    new FullTextIndexUpdateTask().run();
    assertEquals(secondId, found(second));
  }

  /** A Word document holding the word, in the folder of a new user; returns the entry's id. */
  private static String store(String name, String word) throws Exception
  {
    XWPFDocument doc = new XWPFDocument();
    // The word sits inside a sentence, so the search has to find it among other text.
    doc.createParagraph().createRun().setText("Field notes: " + word + " seen at dawn.");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    doc.write(bytes);
    User user = TestHostData.user("fulltext", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
          .createFile(home, name, new ByteArrayInputStream(bytes.toByteArray()), DuplicateFileHandling.ThrowError);
      Resource file = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(home + "/" + name);
      return file.getPermanentId();
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static String found(String word) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    // The search is limited to the default virtual server's name.
    for (String id : new ContentSearch2().findEntryIDs(word, VirtualServer.getDefaultVirtualServer().getName()))
    {
      sb.append(sb.length() > 0 ? "," : "").append(id);
    }
    return sb.toString();
  }
}
