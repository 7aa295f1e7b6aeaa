package blackboard.cms.bridelin;

import blackboard.cms.platform.contentsystem.data.ContentSystemResourceURL;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

/**
 * This utility provides a centralized place where constructed urls could be parsed and as well as sanitize.
 */
public class BridelinConstructedURLUtil
{
  /**
   * Returns the file system entry for the given path after stripping off the constructed url components.
   * This method supports both constructed url format and the normal file system path.
   * 
   * @param urlRequest
   *          The URL or path
   * @param context
   *          The Bridelin context
   * @return The file system entry found for the sanitized path.
   * @throws BridelinException
   *           if any error occurs.
   */
  public static final FileSystemEntry findFileSystemEntry(String urlRequest, Context context) throws BridelinException
  {
    // Constructed URL components are stripped first, so a constructed URL and the plain path of
    // the same entry resolve to the same entry.
    urlRequest = ContentSystemResourceURL.clearURLWebComponents(urlRequest);
    return BridelinWebdavUtil.BridelinWebdavResourceHelper.getBridelinWebdavResourceHelper(BridelinData.getVirtualServer(), urlRequest, true, context).getEntry();
  }

  public static boolean doesPathContainVersion(String pathId)
  {
    if (StringUtil.isEmpty(pathId))
    {
      return false;
    }

    ContentSystemResourceURL url = new ContentSystemResourceURL(pathId);
    // Only a version above zero counts as a versioned path. Null or empty input returns false
    // without parsing.
    return url.getVersion() > 0;
  }

  /**
   * Returns true if the given path contains the constructed url marker "/_xy-".
   * 
   * @param path
   *          The path String
   * @return True if the given string contains the constructed url marker; false otherwise.
   */
  public static final boolean isConstructedURL(String path)
  {
    if (StringUtil.isEmpty(path))
    {
      return false;
    }

    // The marker is matched anywhere in the string, not only at the start.
    return (path.indexOf("/_xy-") >= 0);
  }

}
