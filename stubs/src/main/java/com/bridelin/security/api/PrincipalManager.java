// Stand-in of the Bridelin storage server: finds principals through the configured principal-manager plug-in.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.impl.Db;
import com.bridelin.storageServer.impl.PlugIns;
import com.bridelin.storageServer.impl.PrincipalStore;

public class PrincipalManager
{
  /** The principal that stands for every user who has not logged in. */
  public static final String UNAUTHENTICATED_PRINCIPAL_ID = "UNAUTHENTICATED@PUBLIC";
  public static final String ALL_PRINCIPALS_ID = "ALL_PRINCIPALS@PUBLIC";
  public static final String AUTHENTICATED_PRINCIPAL_ID = "AUTHENTICATED@PUBLIC";
  public static final String NO_USER_PRINCIPAL_ID = "NO_USER@PUBLIC";

  private static final BridelinCorePrincipalManager CORE = new BridelinCorePrincipalManager();

  /** The principal id of the plug-in's unauthenticated principal (it does not change). */
  private static volatile String _unauthenticatedID;

  public static BridelinCorePrincipalManager getBridelinCorePrincipalManagerImpl()
  {
    return CORE;
  }

  /** The user or group with the given principal id; null for unknown ids and the public pseudo principals. */
  public static PrincipalBase findPrincipalBase(String principalID) throws BridelinException
  {
    if (principalID == null || principalID.endsWith("@PUBLIC"))
    {
      return null;
    }
    PrincipalManagerBase manager = PlugIns.getPrincipalManager();
    UserBase user = manager.findUser(principalID);
    if (user != null)
    {
      return user;
    }
    return manager.findGroupBase(principalID);
  }

  public static UserBase findUser(String principalID) throws BridelinException
  {
    return PlugIns.getPrincipalManager().findUser(principalID);
  }

  public static UserBase findUser(String userID, String location) throws BridelinException
  {
    return PlugIns.getPrincipalManager().findUser(userID, location);
  }

  public static boolean isUnauthenticatedPrincipal(UserBase user)
  {
    if (user == null)
    {
      return true;
    }
    if (_unauthenticatedID == null)
    {
      UserBase unauthenticated = PlugIns.getPrincipalManager().getUnauthenticatedPrincipal();
      if (unauthenticated == null)
      {
        return false;
      }
      _unauthenticatedID = unauthenticated.getPrincipalID();
    }
    return doPrincipalsMatch(_unauthenticatedID, user.getPrincipalID());
  }

  public static boolean doPrincipalsMatch(String principalID1, String principalID2)
  {
    return principalID1 != null && principalID1.equalsIgnoreCase(principalID2);
  }

  /** Computes the group memberships of the user anew (they are kept between access checks). */
  public static void recalculateGroupMembershipDigest(UserBase user) throws BridelinException
  {
    if (user != null)
    {
      user.recalculateGroupMembershipDigest();
    }
  }

  /** Principals are looked up anew each time; there is no cache to clear. */
  public static void removePrincipalFromCache(String principalID)
  {
  }

  /**
   * Removes what the store keeps for a principal: its access-control entries and locks, and the record of its
   * home directory; with p_deleteHomeDirectory the home directory itself is deleted too.
   */
  public static void cleanupUser(String principalID, boolean p_deleteHomeDirectory) throws BridelinException
  {
    ContextImpl ctx = (ContextImpl) AdminUtil.getContextForAdmin("PrincipalManager.cleanupUser");
    boolean done = false;
    try
    {
      if (p_deleteHomeDirectory)
      {
        String[] home = PrincipalStore.getHome(principalID);
        if (home[0] != null && !"/".equals(home[0]))
        {
          VirtualServer vs = home[1] == null ? VirtualServer.getDefaultVirtualServer() : VirtualServer.find(home[1]);
          FileSystemEntry dir = FileSystem.findEntry(vs, home[0], true, ctx);
          if (dir != null)
          {
            dir.delete(true);
          }
        }
      }
      Db.update(ctx.getConnection(), "DELETE FROM xyf_access_control_entries WHERE principal_id = ?", principalID);
      Db.update(ctx.getConnection(), "DELETE FROM xyf_locks WHERE principal_id = ?", principalID);
      ctx.commitContext();
      done = true;
      PrincipalStore.forget(principalID);
    }
    finally
    {
      if (!done)
      {
        ctx.rollbackContext();
      }
    }
  }
}
