/*
 * Tests the handler that fills a form's file field from a content-system path. The path arrives in
 * a request parameter named after the field plus "_csFilePath". Two users each get a home folder
 * holding one text file. The owner then asks for its own file, for a field that has no matching
 * parameter, and for paths that are missing, that name a folder, or that lie in the other user's
 * home.
 */
package blackboard.cms.util.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.util.upload.FileUpload;
import blackboard.util.upload.FileUploadNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A form's file input filled with a file picked from the content system instead of one sent from the computer. */
public class CSFileUploadHandlerTest
{
  /**
   * One handler instance serves every request in the test.
   */
  private final CSFileUploadHandler _handler = new CSFileUploadHandler();

  @Test
  public void givesTheContentOfTheFilePickedForTheFormField() throws Exception
  {
    User owner = TestHostData.user("upload", "NONE");
    User other = TestHostData.user("upload", "NONE");
    String home = home(owner, "essay.txt");
    String otherHome = home(other, "secret.txt");
    TestHostData.enter(owner, null);
    try
    {
      // The field "attachment" is filled from the parameter "attachment_csFilePath"; the upload
      // keeps the file's base name and its stored bytes.
      FileUpload upload = _handler.getFileUpload("attachment", request("attachment_csFilePath", home + "/essay.txt"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      upload.writeTo(out);
      assertEquals("essay.txt: text of essay.txt", upload.getFileName() + ": " + out.toString("UTF-8"));

      // When only a parameter for a different field is present, the handler returns null instead
      // of throwing.
      assertNull(_handler.getFileUpload("attachment", request("other_csFilePath", home + "/essay.txt")));
      // A missing file, the folder itself and another user's file all give the same "File not
      // found: " message with the path, so the message does not say which case it was.
      for (String path : new String[] { home + "/missing.txt", home, otherHome + "/secret.txt" })
      {
        try
        {
          _handler.getFileUpload("attachment", request("attachment_csFilePath", path));
          fail(path);
        }
        catch (FileUploadNotFoundException e)
        {
          assertEquals("File not found: " + path, e.getMessage());
        }
      }
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static String home(User user, String file) throws Exception
  {
    // Creates the folder and file as that user and leaves again, so the caller still has to enter
    // whichever user makes the requests.
    TestHostData.enter(user, null);
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      // Each file's text is "text of " plus its name, so the assertion above can tell which file
      // was read.
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().createFile(
          home, file, new ByteArrayInputStream(("text of " + file).getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
      return home;
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static MultipartRequest request(final String name, final String value)
  {
    // The stub request answers only getParameter, and only for the one name; every other parameter
    // is null.
    return new MultipartRequest()
    {
      public String getParameter(String parameter)
      {
        return parameter.equals(name) ? value : null;
      }
    };
  }
}
