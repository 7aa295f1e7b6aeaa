/*
 * Returns the mime type that FileImport.getMimeType gives for a file name, as a method of a
 * BaseDWRFacade subclass.
 */
package blackboard.cms.apis;

import blackboard.servlet.tags.ajax.facade.BaseDWRFacade;

public class FileMimeDWRFacade extends BaseDWRFacade
{
  public FileMimeDWRFacade()
  {
    super();
  }

  public String getFileType(String fileName)
  {
    String mimeType = FileImport.getMimeType(fileName);
    
    return mimeType;
  }
}
