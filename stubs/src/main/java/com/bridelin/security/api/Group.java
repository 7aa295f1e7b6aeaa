// Stand-in of the Bridelin storage server: a group principal.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public interface Group extends Principal
{
  Principal[] getMembers() throws BridelinException;
}
