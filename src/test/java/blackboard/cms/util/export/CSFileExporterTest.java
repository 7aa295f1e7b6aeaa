/*
 * Checks the exporter registered under the extension key by exporting a temporary local folder
 * tree into a user's home folder in the content system. A first export copies both files and
 * reports three urls. A single file is then exported again, once without and once with overwrite,
 * and finally a file that does not exist locally is exported. Stored contents are read back
 * through the document manager.
 */
package blackboard.cms.util.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.util.export.FileExporter;
import blackboard.util.export.FileExporterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The server exports files it made (archives, reports) into the content system through the registered exporter. */
public class CSFileExporterTest
{
  @Test
  public void exportsFoldersAndFilesIntoTheContentSystem() throws Exception
  {
    // Builds a local tree of a.txt and sub/b.txt, which the export must copy with the same layout.
    File local = Files.createTempDirectory("export").toFile();
    write(new File(local, "a.txt"), "first");
    new File(local, "sub").mkdir();
    write(new File(local, "sub/b.txt"), "second");

    User user = TestHostData.user("exporter", "NONE");
    TestHostData.enter(user, null);
    try
    {
      FileExporter exporter = ExtensionRegistryFactory.getInstance().getExtension("blackboard.bridelin.csFileExporter");
      String home = BridelinUserDir.createUserDirectory(user);
      List<String> urls = exporter.exportDirectory(home, local, false);
      // Three urls come back for the tree of two files and one subfolder.
      assertEquals(3, urls.size());
      assertEquals("first|second", content(home + "/a.txt") + "|" + content(home + "/sub/b.txt"));
      // Returned urls are id-style paths beginning "/xid-", not folder paths.
      assertEquals(true, urls.get(0).startsWith("/xid-"));

      // The local file changes so that an overwrite can be seen in the stored content.
      write(new File(local, "a.txt"), "changed");
      try
      {
        // Without overwrite the existing a.txt causes a DuplicateFile error and the stored text
        // stays "first".
        exporter.exportFile(home, "a.txt", new File(local, "a.txt"), false);
        fail();
      }
      catch (FileExporterException e)
      {
        assertEquals(FileExporterException.Type.DuplicateFile, e.getType());
      }
      assertEquals("first", content(home + "/a.txt"));
      // With overwrite the export succeeds, returns one url, and the stored text becomes
      // "changed".
      assertEquals(1, exporter.exportFile(home, "a.txt", new File(local, "a.txt"), true).size());
      assertEquals("changed", content(home + "/a.txt"));
      try
      {
        // c.txt was never written locally, so the export fails with the General type rather than
        // DuplicateFile.
        exporter.exportFile(home, "c.txt", new File(local, "c.txt"), false);
        fail();
      }
      catch (FileExporterException e)
      {
        assertEquals(FileExporterException.Type.General, e.getType());
      }
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static void write(File file, String text) throws Exception
  {
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  private static String content(String path) throws Exception
  {
    DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Copies the stored file into memory and decodes it as UTF-8, matching how write encoded it.
    docs.writeToLocalOutputStream(path, out);
    return out.toString("UTF-8");
  }
}
