// Stand-in of the Bridelin storage server: base of the principals that the principal-manager plug-in supplies.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public abstract class PrincipalBase implements Principal
{
  /** The display name in a language; principals without translations answer their display name. */
  public String getTranslatedDisplayName(String languageCode) throws BridelinException
  {
    return getDisplayName();
  }

  /** The class name of the principal manager this principal belongs to; null when the principal does not say. */
  public String getPrincipalImplName() throws BridelinException
  {
    return null;
  }
}
