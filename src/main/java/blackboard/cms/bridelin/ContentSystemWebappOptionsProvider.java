/*
 * Supplies a WebDAV default thumbnail redirect for an entry as its thumbnail-view icon image URL;
 * the requested size and the context are ignored.
 */
package blackboard.cms.bridelin;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webdav.api.WebappOptionsProvider;
import com.bridelin.webui.BbWebuiUtil;
import com.bridelin.webui.WebuiIcon;

public class ContentSystemWebappOptionsProvider extends WebappOptionsProvider
{
  public ContentSystemWebappOptionsProvider()
  {
    super();
  }

  @Override
  public String getDefaultThumbnailRedirect(FileSystemEntry fse, FileSystemEntry.ThumbnailSize p_size, Context p_context)
  {
    try
    {
      return BbWebuiUtil.getImageURL(fse, WebuiIcon.IconSize.Thumbview);
    }
    catch (Exception e)
    {
      // Any failure is rethrown unchecked, wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }
  }
}
