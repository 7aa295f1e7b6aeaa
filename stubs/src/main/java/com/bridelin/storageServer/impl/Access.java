// Stand-in of the Bridelin storage server: the access-control entries of an entry for a principal (itself, its groups,
// the @PUBLIC pseudo principals); the owner of an entry may do everything with it.
package com.bridelin.storageServer.impl;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Access
{
  public static final int READ = 0;
  public static final int WRITE = 1;
  public static final int DELETE = 2;
  public static final int ADMIN = 3;

  public static final String[] NAMES = { "read", "write", "delete", "manage the permissions of" };
  private static final String[] COLUMNS = { "read_flag", "write_flag", "delete_flag", "admin_flag" };

  /** The principal ids a principal acts as. */
  private static Set<String> principalIDs(Principal principal) throws BridelinException
  {
    Set<String> ids = new LinkedHashSet<String>();
    ids.add(PrincipalManager.ALL_PRINCIPALS_ID);
    if (principal == null)
    {
      ids.add(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
      return ids;
    }
    ids.add(principal.getPrincipalID());
    if (principal instanceof UserBase)
    {
      UserBase user = (UserBase) principal;
      if (PrincipalManager.isUnauthenticatedPrincipal(user))
      {
        ids.add(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
      }
      else
      {
        ids.add(PrincipalManager.AUTHENTICATED_PRINCIPAL_ID);
        Collections.addAll(ids, user.getGroupMembershipDigest());
      }
    }
    else
    {
      ids.add(PrincipalManager.AUTHENTICATED_PRINCIPAL_ID);
    }
    return ids;
  }

  public static boolean isOwner(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    String owner = entry.getEntryOwnerPrincipalID();
    return owner != null && principal != null && principalIDs(principal).contains(owner);
  }

  public static boolean isGranted(FileSystemEntry entry, Principal principal, int permission) throws BridelinException
  {
    if (entry.getFileID() == 0)
    {
      return permission == READ;
    }
    Set<String> ids = principalIDs(principal);
    if (entry.getEntryOwnerPrincipalID() != null && ids.contains(entry.getEntryOwnerPrincipalID()))
    {
      return true;
    }
    StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM xyf_access_control_entries WHERE file_id = ? AND ")
        .append(COLUMNS[permission]).append(" = 'Y' AND principal_id IN (");
    Object[] args = new Object[ids.size() + 1];
    args[0] = entry.getFileID();
    int i = 1;
    for (String id : ids)
    {
      sql.append(i > 1 ? ", ?" : "?");
      args[i++] = id;
    }
    sql.append(')');
    return Db.number(entry.getStoreContext().getConnection(), sql.toString(), 0, args) > 0;
  }

  /** True when a principal other than the given one holds a lock on the entry. */
  public static boolean isLockedByOther(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    if (entry.getFileID() == 0)
    {
      return false;
    }
    List<Object> holders = Db.column(entry.getStoreContext().getConnection(),
                                     "SELECT principal_id FROM xyf_locks WHERE file_id = ? "
                                     + "AND (expiration_date IS NULL OR expiration_date > CURRENT_TIMESTAMP)",
                                     entry.getFileID());
    String me = principal == null ? null : principal.getPrincipalID();
    for (Object holder : holders)
    {
      if (!PrincipalManager.doPrincipalsMatch((String) holder, me))
      {
        return true;
      }
    }
    return false;
  }
}
