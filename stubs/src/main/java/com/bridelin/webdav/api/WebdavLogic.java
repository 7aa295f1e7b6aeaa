// Stand-in of the Bridelin storage server: runs WebDAV methods: GET/HEAD of a file's content, of a directory (plug-in
// bridelin.directoryHtml) or of a thumbnail (redirect of bridelin.webappOptionsProvider); OPTIONS; others get 405.
package com.bridelin.webdav.api;

import blackboard.platform.config.ConfigurationServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.WebdavResource;
import com.bridelin.webdav.html.api.DirectoryHtml;

import java.io.IOException;
import java.text.ParseException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebdavLogic
{
  private static final String ALLOWED = "OPTIONS, GET, HEAD";

  public static WebdavRequest createWebdavRequest(HTTPContext p_context, ServletContext p_servletContext)
  {
    HttpServletRequest l_req = p_context.getHttpServletRequest();
    String l_uri = l_req.getRequestURI();
    String l_prefix = p_context.getContextConfigData().getServletInPrefix();
    String l_path = l_uri;
    if (l_prefix != null)
    {
      try
      {
        l_path = ServletUtil.stripServletInPrefixFromURI(l_uri, l_prefix);
      }
      catch (ParseException e)
      {
        // the URI is not below the prefix: it is the path itself
      }
    }
    return new WebdavRequest(l_path.length() == 0 ? "/" : l_path);
  }

  public static WebdavStatus doWebdavMethod(HTTPContext p_context, WebdavRequest p_request, String p_method,
      Properties p_headers) throws BridelinException, IOException
  {
    if ("GET".equals(p_method) || "HEAD".equals(p_method))
    {
      return doGet(p_context, p_request, "HEAD".equals(p_method));
    }
    HttpServletResponse l_res = p_context.getHttpServletResponse();
    l_res.setHeader("Allow", ALLOWED);
    if ("OPTIONS".equals(p_method))
    {
      l_res.setHeader("DAV", "1");
      l_res.setContentLength(0);
      return new WebdavStatus(HttpServletResponse.SC_OK, null);
    }
    return new WebdavStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED, p_method + " is not served");
  }

  /** GET, then commits the context. */
  public static WebdavStatus doGetWithCommit(HTTPContext p_context, WebdavRequest p_request, Properties p_headers)
      throws BridelinException, IOException
  {
    WebdavStatus l_status = doGet(p_context, p_request, false);
    p_context.commitContext();
    return l_status;
  }

  private static WebdavStatus doGet(HTTPContext p_context, WebdavRequest p_request, boolean p_headOnly)
      throws BridelinException, IOException
  {
    FileSystemEntry l_entry = WebdavResource.getWebdavResource(p_context.getVirtualServer(), p_request.getPath(), true,
        p_context).getEntry();
    if (l_entry == null)
    {
      return new WebdavStatus(HttpServletResponse.SC_NOT_FOUND, p_request.getPath() + " not found");
    }
    String l_thumbnail = p_context.getHttpServletRequest().getParameter("thumbnail");
    if (l_thumbnail != null)
    {
      WebappOptionsProvider l_options = (WebappOptionsProvider) plugIn("bridelin.webappOptionsProvider");
      if (l_options == null)
      {
        return new WebdavStatus(HttpServletResponse.SC_NOT_FOUND, "No thumbnail of " + p_request.getPath());
      }
      p_context.getHttpServletResponse().sendRedirect(l_options.getDefaultThumbnailRedirect(l_entry,
          FileSystemEntry.ThumbnailSize.valueOf(l_thumbnail.toUpperCase()), p_context));
      return new WebdavStatus(HttpServletResponse.SC_MOVED_TEMPORARILY, null);
    }
    if (l_entry instanceof FileSystemDirectory)
    {
      DirectoryHtml l_html = (DirectoryHtml) plugIn("bridelin.directoryHtml");
      if (l_html == null || !(p_context instanceof BridelinServletContext))
      {
        return new WebdavStatus(HttpServletResponse.SC_FORBIDDEN, "A directory has no content");
      }
      return new WebdavStatus(l_html.print((FileSystemDirectory) l_entry, (BridelinServletContext) p_context), null);
    }
    FileSystemFile l_file = (FileSystemFile) l_entry;
    HttpServletResponse l_res = p_context.getHttpServletResponse();
    l_res.setStatus(HttpServletResponse.SC_OK);
    String l_mimeType = l_file.getFileMimeType();
    l_res.setContentType(l_mimeType == null ? "application/octet-stream" : l_mimeType);
    long l_size = l_file.getSizeOfFileVersion();
    if (l_size <= Integer.MAX_VALUE)
    {
      l_res.setContentLength((int) l_size);
    }
    if (l_file.getLastUpdateTimestamp() != null)
    {
      l_res.setDateHeader("Last-Modified", l_file.getLastUpdateTimestamp().getTime());
    }
    if (!p_headOnly)
    {
      l_file.getFileContentWithoutClosing(l_res.getOutputStream(), 0, -1, true, true);
      l_res.flushBuffer();
    }
    return new WebdavStatus(HttpServletResponse.SC_OK, null);
  }

  /** A new instance of the plug-in class the setting names; null when it names none. */
  private static Object plugIn(String p_setting) throws StorageServerException
  {
    String l_className = ConfigurationServiceFactory.getInstance().getBbProperty(p_setting);
    if (l_className == null || l_className.trim().length() == 0)
    {
      return null;
    }
    try
    {
      return Class.forName(l_className.trim()).newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new StorageServerException("Cannot create the plug-in " + l_className + " (" + p_setting + ")", e);
    }
  }
}
