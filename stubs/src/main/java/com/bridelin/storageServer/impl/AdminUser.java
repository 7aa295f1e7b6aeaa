// Stand-in of the Bridelin storage server: the store's own administrator, the user of administrator contexts.
package com.bridelin.storageServer.impl;

import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.UserBase;

public class AdminUser extends UserBase
{
  public static final String PRINCIPAL_ID = "ADMINISTRATOR@SYSTEM";

  public AdminUser()
  {
    super(PRINCIPAL_ID, "administrator", null);
  }

  /** The administrator has no principal URL. */
  @Override
  public String getPrincipalURL(BridelinServletContext context)
  {
    return null;
  }

  /** The administrator belongs to the store itself. */
  @Override
  public String getPrincipalImplName()
  {
    return getDefaultPrincipalManagerImplClassName();
  }

  @Override
  protected String getDefaultPrincipalManagerImplClassName()
  {
    return BridelinCorePrincipalManager.class.getName();
  }
}
