/*
 * Shared helpers for group managers. getIdStrings splits a colon-separated principal ID into its
 * id and display parts. persistPrincipal grants a membership's principal, found by the subclass's
 * findPrincipal, read-only access on a content path.
 */
package blackboard.cms.bridelin.impl;

import blackboard.cms.apis.AccessControl;
import blackboard.cms.bridelin.security.GroupManager;

import java.util.StringTokenizer;

public abstract class BaseGroupManager implements GroupManager
{
  /**
   * Parse and return a string [] of in format [ id, display ]
   *
   */
  protected String[] getIdStrings(String p_principalID,
                                        String pattern)
  {
    // A null ID, or one without the expected prefix, gives null and is not parsed.
    if (
        (p_principalID==null) ||
        (!p_principalID.startsWith(pattern)))
      return null;

    int loop=0;
    String value;
    String[] values = new String[2];

    // The first two tokens are taken to be the prefix. For example, "G:CR:BIO101:X" splits into G,
    // CR, BIO101 and X, giving ["BIO101", "X"]. "G:CR:BIO101" gives ["BIO101", null]. Tokens after
    // the fourth are ignored, and fewer than three tokens give null.
    StringTokenizer tkn = new StringTokenizer(p_principalID,":");
    while (tkn.hasMoreElements())
    {
      value=(String)tkn.nextElement();
      if (value.length()==0)
        continue;

      switch (loop)
      {
        case 2:
          values[0]=value;
          break;
        case 3:
          values[1]=value;
          break;
      }
      ++loop;
    }
    if (values[0]==null)
      return null;
    return values;
  }

  public boolean persistPrincipal(Object membership, String path)
         throws Exception
  { 
    String principalId = findPrincipal(membership);
    // A manager that cannot map the membership returns null, and nothing is written.
    if (principalId == null)
      return false;
    
    // Only read is granted here; write, delete and manage are all false.
    Boolean bRead = true;
    Boolean bWrite = false;
    Boolean bDelete = false;
    Boolean bManage = false;
    
    AccessControl.updateAccessControl(path, principalId, true, bRead, bWrite, bDelete, bManage, false);
    return true;
  }
}
