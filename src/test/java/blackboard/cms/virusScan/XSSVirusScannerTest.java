/*
 * Checks the script filter applied to uploads. The same scripted HTML is stored as an .html file
 * and as a .txt file, first by an ordinary user and then by an administrator, and the stored
 * contents are compared. For the ordinary user both files lose the script element and the event
 * attribute; for the administrator only the .html file is filtered.
 */
package blackboard.cms.virusScan;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Uploads pass the virus scanner the storage server is given (bridelin.virusScanner): the script filter. */
public class XSSVirusScannerTest
{
  /**
   * Holds both an event-handler attribute and a script element, so an expected "<p>Hi</p>" shows
   * that both kinds were stripped.
   */
  private static final String SCRIPTED = "<p onclick='steal()'>Hi</p><script>steal()</script>";

  @Test
  public void scriptsAreRemovedFromFilteredTypesAndFromEverythingUntrustedUsersUpload() throws Exception
  {
    User user = TestHostData.user("uploader", "NONE");
    User admin = TestHostData.user("trusted", "SYSTEM_ADMIN");
    assertEquals("<p>Hi</p>|<p>Hi</p>", upload(user));
    assertEquals("<p>Hi</p>|" + SCRIPTED, upload(admin));
  }

  /** The stored content of an HTML file and of a text file the user uploads. */
  private static String upload(User user) throws Exception
  {
    TestHostData.enter(user, null);
    try
    {
      DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      // Each call creates the user's home folder; the test calls upload once per user.
      String home = BridelinUserDir.createUserDirectory(user);
      StringBuilder stored = new StringBuilder();
      for (String name : new String[] { "page.html", "notes.txt" })
      {
        // ThrowError makes any second upload of the same name fail rather than quietly replacing
        // the first.
        docs.createFile(home, name, new ByteArrayInputStream(SCRIPTED.getBytes("UTF-8")),
                        DuplicateFileHandling.ThrowError);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        docs.writeToLocalOutputStream(home + "/" + name, out);
        // Joins the results with "|" in the order page.html, notes.txt, so "<p>Hi</p>|" plus the
        // raw text means only the HTML was filtered.
        stored.append(stored.length() == 0 ? "" : "|").append(out.toString("UTF-8"));
      }
      return stored.toString();
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
