// Stand-in of the Bridelin storage server: base of the group principals that plug-ins supply.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public abstract class GroupBase extends PrincipalBase implements Group
{
  public abstract Principal[] getMembers() throws BridelinException;

  @Override
  public abstract String getTranslatedDisplayName(String languageCode) throws BridelinException;
}
