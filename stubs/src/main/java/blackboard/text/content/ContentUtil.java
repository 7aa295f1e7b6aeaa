/*
 * Stand-in of the course-management server's content helpers.
 */
package blackboard.text.content;

import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;

import javax.servlet.http.HttpServletRequest;

public class ContentUtil
{
  /**
   * The description of a file's type: "<EXTENSION> File" (bundle common, key common.filetype.description),
   * or the MIME type when the name has no extension.
   */
  public static String getFileTypeDescription(String fileName, String mimeType)
  {
    String ext = FileUtil.getFileExtension(fileName);
    if (ext.length() == 0)
    {
      return mimeType == null ? "" : mimeType;
    }
    return BundleManagerFactory.getInstance().getBundle("common").getString("common.filetype.description",
                                                                            ext.toUpperCase());
  }

  /**
   * The URL of a content file kept in the content system ("/bbcswebdav" + its stored id URL); null for
   * a file kept in the course's local folder.
   */
  public static String getContentFileUrl(HttpServletRequest request, Content content, ContentFile contentFile)
  {
    if (contentFile == null || contentFile.getStorageType() != AbstractContentFile.StorageType.CS
        || contentFile.getName() == null)
    {
      return null;
    }
    String name = contentFile.getName();
    return "/bbcswebdav" + (name.startsWith("/") ? name : "/" + name);
  }
}
