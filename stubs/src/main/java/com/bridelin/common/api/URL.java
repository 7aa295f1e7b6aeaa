// Stand-in of the Bridelin storage server: a URL, absolute or relative to the host of a servlet context.
package com.bridelin.common.api;

import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.util.api.ServletUtil;

import java.net.MalformedURLException;

public class URL
{
  private final java.net.URL _url;

  public URL(String spec) throws MalformedURLException
  {
    _url = new java.net.URL(new java.net.URL("http://localhost/"), spec);
  }

  /** The path on the host the context's request was sent to. */
  public URL(BridelinServletContext context, String path) throws MalformedURLException
  {
    _url = new java.net.URL(ServletUtil.getCommonHost(null, context) + path);
  }

  public String getPath()
  {
    return _url.getPath();
  }

  @Override
  public String toString()
  {
    return _url.toString();
  }
}
