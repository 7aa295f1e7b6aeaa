// Stand-in of the Bridelin storage server: a WebDAV request: the path after the servlet prefix.
package com.bridelin.webdav.api;

public class WebdavRequest
{
  private final String _path;

  WebdavRequest(String p_path)
  {
    _path = p_path;
  }

  /** The requested path (as it stands in the request URI, after the servlet prefix). */
  public String getPath()
  {
    return _path;
  }
}
