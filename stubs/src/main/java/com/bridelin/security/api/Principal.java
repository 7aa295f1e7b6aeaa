// Stand-in of the Bridelin storage server: a principal (user or group) that access-control entries name.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public interface Principal
{
  String getPrincipalID() throws BridelinException;

  String getDisplayName() throws BridelinException;

  String getPrincipalURL(BridelinServletContext context) throws BridelinException;
}
