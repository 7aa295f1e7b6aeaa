/*
 * Checks that search returns only what the current user may read, both by file name and by
 * document text. The owner creates a text file whose name contains a unique word and a Word
 * document whose body contains it. The full-text index is then refreshed so the document's text
 * can be searched. A plain search finds only the name match, while a DASL contains query scoped to
 * the home folder finds only the document. A second user running the same plain search gets
 * nothing.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.fulltext.FullTextIndexUpdateTask;
import blackboard.cms.platform.contentsystem.search.DaslQuery;
import blackboard.cms.platform.contentsystem.search.DaslXmlGenerator;
import blackboard.cms.platform.contentsystem.search.SearchContainsCriterion;
import blackboard.cms.platform.contentsystem.search.SearchCriterion;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

public class SearchManagerImplTest
{
  @Test
  public void findsReadableFilesByNameAndWordDocumentsByTheirText() throws Exception
  {
    User owner = TestHostData.user("searcher", "NONE");
    User other = TestHostData.user("nosearch", "NONE");
    // Underscores in the unique value are replaced with x; the result appears both in a file name
    // and in the document text.
    String word = TestHostData.unique("zebra").replace("_", "x");
    TestHostData.enter(owner, null);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    String home;
    try
    {
      home = BridelinUserDir.createUserDirectory(owner);
      DocumentManagerImpl docs = (DocumentManagerImpl) cs.getDocumentManagerEx();
      docs.createFile(home, word + "-plan.txt", DocumentManagerImplTest.text("x"), DuplicateFileHandling.ThrowError);
      docs.createFile(home, "report.docx", new ByteArrayInputStream(wordDocument("The " + word + " report")),
                      DuplicateFileHandling.ThrowError);
      // The refresh must come before the searches below, since the document's text is found only
      // through the full-text index.
      FullTextIndexUpdateTask.refreshFullTextIndex(-1);

      SearchManager search = cs.getSearchManager();
      // The plain search matches the text file by name. The document, whose name lacks the word,
      // is not expected.
      assertEquals(Arrays.asList(home + "/" + word + "-plan.txt"), locations(search.search(word)));
      List<SearchCriterion> contains = new ArrayList<SearchCriterion>();
      contains.add(new SearchContainsCriterion(word));
      // The query is scoped to the owner's home folder and carries a single contains criterion,
      // turned into DASL XML by the generator.
      String dasl = DaslXmlGenerator.getInstance(new DaslQuery(home, contains)).getXML();
      // Only the document is expected, so a name match alone does not satisfy the contains
      // criterion.
      assertEquals(Arrays.asList(home + "/report.docx"), locations(search.searchByDaslString(dasl)));
    }
    finally
    {
      TestHostData.leave();
    }

    TestHostData.enter(other, null);
    try
    {
      // The word still matches the owner's file, but this user is expected to get an empty result
      // from the owner's folder.
      assertEquals(0, cs.getSearchManager().search(word).size());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /**
   * Maps resources to their locations in result order, so the list assertions also check order.
   */
  private static List<String> locations(List<Resource> resources)
  {
    List<String> locations = new ArrayList<String>();
    for (Resource res : resources)
    {
      locations.add(res.getLocation());
    }
    return locations;
  }

  /**
   * Builds a minimal .docx in memory with Apache POI: one paragraph holding one run with the given
   * text, written out as bytes for createFile.
   */
  private static byte[] wordDocument(String text) throws Exception
  {
    XWPFDocument doc = new XWPFDocument();
    doc.createParagraph().createRun().setText(text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.write(out);
    return out.toByteArray();
  }
}
