// Stand-in of the Bridelin storage server: reads HTTP Basic authentication.
package com.bridelin.util.api;

import com.bridelin.common.api.BridelinException;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public class BasicAuthenticator
{
  /** The user name and password of the request's "Authorization: Basic" header, or null without one. */
  public UserAuthInfo getAuthInfo(HttpServletRequest p_req) throws BridelinException
  {
    String l_header = p_req.getHeader("Authorization");
    if (l_header == null || !l_header.regionMatches(true, 0, "Basic ", 0, 6))
    {
      return null;
    }
    String l_decoded;
    try
    {
      l_decoded = new String(Base64.getDecoder().decode(l_header.substring(6).trim()), Charset.forName("ISO-8859-1"));
    }
    catch (IllegalArgumentException e)
    {
      throw new BridelinException("Malformed Basic authorization header", e);
    }
    int l_colon = l_decoded.indexOf(':');
    if (l_colon < 0)
    {
      throw new BridelinException("Malformed Basic authorization header");
    }
    return UserAuthInfo.getUserNameAuthInfo(l_decoded.substring(0, l_colon), l_decoded.substring(l_colon + 1), null);
  }
}
