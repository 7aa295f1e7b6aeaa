package blackboard.cms.apis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pages ask the file-type facade, through AJAX, for the MIME type of a file name. */
public class FileMimeDWRFacadeTest
{
  @Test
  public void namesTheMimeTypeOfAFileByItsExtension()
  {
    FileMimeDWRFacade facade = new FileMimeDWRFacade();
    // The extension is matched regardless of case and only the last dot counts; an unknown or
    // missing extension gives application/octet-stream.
    assertEquals("application/pdf|image/jpeg|application/octet-stream|application/octet-stream",
                 facade.getFileType("Syllabus.PDF") + "|" + facade.getFileType("my.photo.jpg") + "|"
                 + facade.getFileType("notes.unknown") + "|" + facade.getFileType("README"));
  }
}
