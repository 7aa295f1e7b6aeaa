// Stand-in of the Bridelin storage server: a folder of the principal URL space.
package com.bridelin.security;

import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.URLMap;

public class URLMapImpl implements URLMap
{
  public URLMapImpl(BridelinServletContext context, String url, String displayName)
  {
  }

  /** The folder of one principal. */
  public URLMapImpl(BridelinServletContext context, Principal principal)
  {
  }
}
