// Stand-in of the Bridelin storage server: WebDAV helpers.
package com.bridelin.util;

import com.bridelin.common.api.BridelinException;

public class WebdavUtil
{
  public static final int DEPTH_0 = 0;
  public static final int DEPTH_1 = 1;
  public static final int DEPTH_INFINITY = 2;

  /** Code of a WebDAV Depth header: "0", "1" or "infinity". */
  public static int getDepthCode(String p_depthHeader) throws BridelinException
  {
    String l_depth = p_depthHeader == null ? "" : p_depthHeader.trim();
    if ("0".equals(l_depth))
    {
      return DEPTH_0;
    }
    if ("1".equals(l_depth))
    {
      return DEPTH_1;
    }
    if ("infinity".equalsIgnoreCase(l_depth))
    {
      return DEPTH_INFINITY;
    }
    throw new BridelinException("Invalid depth: " + p_depthHeader);
  }
}
