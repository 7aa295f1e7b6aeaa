package blackboard.cms.webdav.util;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers for requests that serve content-system documents over WebDAV.
 */
public class WebdavRequestUtil
{
  private static final WebdavRequestUtil INSTANCE = new WebdavRequestUtil();

  public static WebdavRequestUtil getInstance()
  {
    return INSTANCE;
  }

  /**
   * A document requested through its permanent id (xid-...) has a URL that does not end with its name, so the
   * browser would save it under the id. In that case the response names the file with a Content-Disposition
   * header; a request whose URL already ends with the file name is left alone.
   */
  public void addContentDispositionHeaderIfNeeded(HttpServletRequest req, HttpServletResponse res, ResourceURL url)
  {
    String permanentId = url.getPermanentId();
    // A request made without a permanent id already ends with the file name, so it gets no header.
    if (StringUtil.isEmpty(permanentId))
    {
      return;
    }
    String fileName = findFileName(permanentId);
    // The request path is decoded before comparing, so "/My%20File.pdf" matches "My File.pdf". An
    // unparseable URI is compared as it is.
    if (StringUtil.isEmpty(fileName) || decodePath(req.getRequestURI()).endsWith("/" + fileName))
    {
      return;
    }
    // Quotes and backslashes become '_' so the name cannot end the quoted value: a"b.txt gives
    // filename="a_b.txt". The exact name goes into filename*, percent-encoded as UTF-8.
    res.setHeader("Content-Disposition", "inline; filename=\"" + fileName.replaceAll("[\"\\\\]", "_") + "\"; filename*=UTF-8''"
                                         + encode(fileName));
  }

  private String findFileName(String permanentId)
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // The name is looked up regardless of the requesting user's permissions. Any failure gives
      // null, and then no header is sent.
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest("/xid-" + permanentId, ctx);
      return entry == null ? null : FileSystemUtil.getBaseName(entry.getName());
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("No entry for the permanent id " + permanentId, e);
      return null;
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  private static String decodePath(String uri)
  {
    try
    {
      return new URI(uri).getPath();
    }
    catch (Exception e)
    {
      return uri;
    }
  }

  private static String encode(String name)
  {
    try
    {
      // URLEncoder encodes a space as '+', which a header value reads literally, so "my file.pdf"
      // becomes "my%20file.pdf".
      return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every JVM supports UTF-8, so this is not reached.
      throw new IllegalStateException(e);
    }
  }
}
