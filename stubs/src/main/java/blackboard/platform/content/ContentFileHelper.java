/*
 * Stand-in of the course-management server's helper for the files of content items: an uploaded
 * package (zip) of a content item is unpacked into the folder "<file name>_pkg" of the content's folder.
 */
package blackboard.platform.content;

import blackboard.data.content.ContentFile;

import java.io.File;

public class ContentFileHelper
{
  public static String createPackageDirName(String contentFileName)
  {
    return contentFileName + "_pkg";
  }

  /** The package folder of the content file in the content folder (by file name, else by link name). */
  public static String findPackageDirName(File contentDir, ContentFile contentFile)
  {
    String byName = createPackageDirName(contentFile.getName());
    if (!new File(contentDir, byName).isDirectory() && contentFile.getLinkName() != null)
    {
      String byLinkName = createPackageDirName(contentFile.getLinkName());
      if (new File(contentDir, byLinkName).isDirectory())
      {
        return byLinkName;
      }
    }
    return byName;
  }
}
