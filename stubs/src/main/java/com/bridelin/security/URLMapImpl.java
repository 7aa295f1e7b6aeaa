// Stand-in of the Bridelin storage server: a folder of the principal URL space.
package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.URLMap;

public class URLMapImpl implements URLMap
{
  private final String _url;
  private final String _displayName;

  public URLMapImpl(BridelinServletContext context, String url, String displayName)
  {
    _url = url;
    _displayName = displayName;
  }

  /** The folder of one principal. */
  public URLMapImpl(BridelinServletContext context, Principal principal) throws BridelinException
  {
    this(context, principal.getPrincipalURL(context), principal.getDisplayName());
  }

  public String getURL()
  {
    return _url;
  }

  public String getDisplayName()
  {
    return _displayName;
  }
}
