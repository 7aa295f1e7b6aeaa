package blackboard.cms.bridelin.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.cms.bridelin.group.user.ObservableUserGroupManager;
import blackboard.cms.bridelin.security.GroupManager;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.cache.SimpleCache;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManager;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.GroupBase;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.api.webApplication.WebApplicationModule;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Bridelin user backed by a Blackboard user
 *
 */
public final class BlackboardUser extends UserBase
{
    /**
     * Non-guest principal ids are this prefix plus the user Id's external string; the guest always
     * gets the fixed id "BB:U:guest".
     */
    public static final String PRINCIPAL_ID_PREFIX = "BB:U:";

    /**
     * This constant is no longer used. However, during Bridelin migrations, we still
     * need to be able to recognize objects belonging to users previously identified by this format.
     */
    public static final String OLD_PRINCIPAL_ID_PREFIX = "U:";

    public static final String STATE = "bb.bridelin.state";

    private User _user;

    private boolean _hasBeenSetup = false;
    private List<Group> _globalGroups = new ArrayList<Group>();
    /**
     * One cache shared by every BlackboardUser, created on first use by getCache.
     */
    private static BridelinGroupCache _cache = null;

    /**
     * Builds a Blackboard (Bridelin) User object
     * <p>
     * If the user is null it is a guest user
     *
     * @param bbUser
     * @return
     */
    public static UserBase buildBlackboardUser(User bbUser)
    {
        boolean isGuest = false;
        String principalID = null;
        // initialize a user
        // this can be subsequently updated with global groups
        try
        {
            // A null user stands for the guest and is replaced by the stored guest user.
            if (bbUser == null)
            {
                bbUser = UserDbLoader.Default.getInstance().loadGuestUser();
                isGuest = true;
            }
            else if ((BlackboardUser.PRINCIPAL_ID_PREFIX + "guest").equals(BlackboardUser.PRINCIPAL_ID_PREFIX + bbUser.getUserName()))
            {
                // a user with the guest user name is treated as the guest user
                isGuest = true;
            }
            if (isGuest)
            {
                principalID = BlackboardUser.PRINCIPAL_ID_PREFIX + "guest";
            }
            else
            {
                // A missing guest record gives a null principal id here; a storage error falls to
                // the catch below and makes the whole build return null.
                principalID = bbUserIdToBridelinPrincipalID(bbUser.getId());
            }
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logDebug("could not access user account", exc);
            return null;
        }

        // Temporary minimal user, only used to read the stored home directory; it is replaced by
        // the full user below.
        BlackboardUser l_user = new BlackboardUser(principalID, bbUser.getUserName(),
                bbUser.getEmailAddress());

        /*
         * Set up a virtual server and home directory.  There is a fast path for the guest user,
         * whose home directory is not looked up.
         */
        VirtualServer l_vserver = null;
        String l_homeDirName = null;
        boolean l_doesHomeDirExist = true;
        String l_displayName = null;

        try
        {
            // The guest skips the stored lookup: it always gets the computed directory and counts
            // as existing, so nothing is written back for it.
            if (isGuest)
            {
                l_homeDirName = BridelinUserDir.getUserHomeDirectory(bbUser);
                l_vserver = BridelinData.getVirtualServer();
                l_doesHomeDirExist = true;
                l_displayName = LocalizationUtil.getBundleString("cs_permissions", "UNAUTHENTICATED");
            }
            else
            {
                l_homeDirName = l_user.getHomeDirectoryName();
                l_vserver = l_user.getHomeDirectoryVirtualServer();
                // A null or empty stored name means no home directory yet; the computed default is
                // used and saved after construction.
                if (l_homeDirName == null || "".equals(l_homeDirName))
                {
                    l_doesHomeDirExist = false;
                    l_homeDirName = BridelinUserDir.getUserHomeDirectory(bbUser);
                    l_vserver = BridelinData.getVirtualServer();
                }
            }
        }
        catch (BridelinException l_xe)
        {
            // After a failure the directory, server or display name may stay null, and the user is
            // still built.
            LogServiceFactory.getInstance().logError("Exception occurred in BlackboardUser.constructor:", l_xe);
        }

        l_user = new BlackboardUser(bbUser, principalID, l_vserver, l_homeDirName, l_displayName);

        // Create the home directory for this user if it does not already exist
        try
        {
            // Saving happens only for a newly computed directory; a failure is logged and the user
            // is still returned.
            if (!l_doesHomeDirExist)
            {
                // Set the home directory on the user.
                l_user.setHomeDirectory(l_homeDirName, l_vserver);
            }
        }
        catch (BridelinException l_xe)
        {
            LogServiceFactory.getInstance().logError("Exception occurred in BlackboardUser setting home dir:", l_xe);
        }

        return l_user;
    }

    /**
     * @return User
     */
    public User getUser()
    {
        return _user;
    }

    /*
     * A guest user is equal to any object.
     *
     * @see com.bridelin.security.api.UserBase#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (_user != null)
        {
            if (_user.isGuest())
            {
                return true;
            }
        }
        return super.equals(obj);
    }


	@Override
	public int hashCode()
	{
		if (_user != null)
		{
			return _user.hashCode();
		}
		return super.hashCode();
	}

    private boolean hasBeenSetup()
    {
    	// While the STATE attribute is present in the current context, setup counts as not done,
    	// so internalSetup runs again, reading from the cache, on each group lookup.
    	if (ContextManagerFactory.getInstance().getContext().getAttribute(STATE) != null)
    	{
    		return false;
    	}
    	else
    	{
    		return _hasBeenSetup;
    	}
    }

    private BlackboardUser(User bbUser, String principalID, VirtualServer homevserver, String homeDirName,
            String displayName)
    {
        // The display name falls back to the formatted short name through getDisplayName; language
        // and timezone are the storage server defaults.
        super( principalID,
               bbUser.getUserName(),
               getDisplayName(bbUser, displayName),
               BridelinData.getPrincipalLocation(),
               homevserver,
               homeDirName,
               com.bridelin.storageServer.api.Parameters.getDefaultLanguage(),
               Integer.valueOf(3),
               com.bridelin.storageServer.api.Parameters.getDefaultTimezone(),
               bbUser.getEmailAddress(),
               "",
               com.bridelin.util.api.ServletUtil.getGMT(),
               com.bridelin.util.api.ServletUtil.getGMT(),
               new byte[]{} );
        _user = bbUser;
    }

    private static String getDisplayName(User bbUser, String displayName)
    {
        // StringUtil.isEmpty() will return true if null
        if(StringUtil.isEmpty(displayName))
        {
            LocaleManager lm = null;
            try
            {
                // If the locale manager cannot be obtained, the given empty or null display name
                // is returned unchanged.
                lm = LocaleManagerFactory.getInstance();
            }
            catch(RuntimeException ex) {}

            if(null != lm)
            {
                return lm.getLocale().formatName(bbUser, BbLocale.Name.SHORT);
            }
        }
        return displayName;
    }

    /**
     * Minimal user used to look up the home directory
     *
     * @param p_principalId
     * @param p_userID
     * @param p_emailAddress
     */
    private BlackboardUser(String p_principalId, String p_userID, String p_emailAddress)
    {
        super(p_principalId, p_userID, p_emailAddress);
    }

    /**
     * Collects the groups of this user into globalGroups:
     * - system role
     * - institution roles
     * - owned and shared portfolios
     * - course groups
     * - groups from registered group managers
     * @param p_user
     */
    private static final void userInitialize(BlackboardUser p_user, List<Group> globalGroups)
    {
      // Groups are appended in this order with no duplicate removal, so a portfolio both owned and
      // shared appears twice. On PersistenceException or WFSSecurityException the groups gathered
      // so far are kept; other exceptions reach internalSetup.
      try
      {
          User user = p_user.getUser();

          // Hint for ContextCachingBbPM and other properties
          ContextCachingLSLoader.loadCoursesByUserId(user.getId());

          // Add system role - note that this may be null
          BlackboardSystemRoleGroup sg = BlackboardSystemRoleGroup.buildBlackboardSystemRoleGroup(user.getSystemRole());
          if (sg != null)
          {
          	// don't add group if it is null
          	globalGroups.add(sg);
          }

          // Add portal roles
          List<PortalRole> portalRoles = PortalRoleDbLoader.Default.getInstance().loadAllByUserId(user.getId(), null);
          for (int i=0; i<portalRoles.size(); i++)
          {
            PortalRole pRole = portalRoles.get(i);
            BlackboardInstitutionRoleGroup gg = BlackboardInstitutionRoleGroup.buildBlackboardInstitutionRoleGroup(pRole);
            if (gg != null)
            {
            	globalGroups.add(gg);
            }
          }

          // Add owned portfolios
          List<Portfolio> uPflioList = PortfolioManager.loadByOwnerId(user.getId(), null);
          for (int j=0; j<uPflioList.size(); j++)
          {
              Portfolio pflio = uPflioList.get(j);
              PortfolioGroup pg = PortfolioGroup.buildPortfolioGroup(pflio);
              if (pg != null)
              {
              	globalGroups.add(pg);
              }
          }

          // Add shared portfolios
          uPflioList = PortfolioManager.loadAccessibleByUserId(user.getId(), null);
          for (int j=0; j<uPflioList.size(); j++)
          {
              Portfolio pflio = uPflioList.get(j);
              PortfolioGroup pg = PortfolioGroup.buildPortfolioGroup(pflio);
              if (pg != null)
              {
              	globalGroups.add(pg);
              }
          }

          // Add course groups
          Set<CourseMembership.Role> rawRolesWithViewGroups = RoleUtil.getAllCourseRolesWithEntitlement("course.groups.VIEW");
          HashSet<String> rolesWithViewGroups = new HashSet<String>();
          // A null entitlement set and null roles are skipped.
          if (rawRolesWithViewGroups != null)
          {
              for (CourseMembership.Role role : rawRolesWithViewGroups)
              {
                  if (role != null)
                  {
                      rolesWithViewGroups.add(role.getIdentifier());
                  }
              }
          }

          List<CourseMembership> cmList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(user.getId(), null);
          List<GroupBase> vList = new ArrayList<GroupBase>();
          ObservableUserGroupManager.appendMembershipList(cmList, vList);
          globalGroups.addAll(vList);

          // Add groups for any registered extension implementing the blackboard.bridelin.groupManager extension point
          Collection<GroupManager> gMgrs = ExtensionRegistryFactory.getInstance()
              .getExtensions("blackboard.bridelin.groupManager");
          for (GroupManager gMgr : gMgrs)
          {
            // Extension group managers receive this user itself and run last.
            globalGroups.addAll(gMgr.getGroupMembership(p_user));
          }
      }
      catch (PersistenceException l_ex)
      {
          // log and continue with the groups collected so far
          LogServiceFactory.getInstance().logWarning("exception during BlackboardUser.setup", l_ex);
      }
      catch (WFSSecurityException l_ex)
      {
          // log and continue with the groups collected so far
          LogServiceFactory.getInstance().logWarning("exception during BlackboardUser.setup", l_ex);
      }
    }

    @SuppressWarnings("deprecation")
    @Override
    public String[] getGroupMembership() throws BridelinException
    {
        if (!hasBeenSetup())
        {
            internalSetup();
        }

        // An unavailable user gets an empty array, though its groups are still loaded and cached
        // above. Result order: cached groups (null groups and null ids skipped), validated
        // portfolios, then the base class groups. Any exception becomes a PlugInException with the
        // same message.
        try
        {
            // return nothing if user is unavailable
            if (!getUser().getIsAvailable())
             {
                return new String[]{};
            }

            // Add any validated portfolio groups
            Set<String> set = PortfolioAuthUtil.retrieveValidatedPortfolios();
            ArrayList<String> stringList = new ArrayList<String>();

            for (Group grp : _globalGroups)
            {
                if (grp != null) {
                	String prId = grp.getPrincipalID();
                	if (prId != null) {
                		stringList.add(prId);
                	}
                }
            }
            // Validated portfolios are not cached; they are read on every call.
            Iterator<String> itr = set.iterator();
            while (itr.hasNext())
            {
                stringList.add(PortfolioGroup.toBridelinGroupPrincipalID(itr.next()));
            }

            String[] l_bridelinGroups = super.getGroupMembership();
            for (String l_bridelinGroup : l_bridelinGroups)
            {
                stringList.add(l_bridelinGroup);
            }
            // make the list into a String[] array
            String[] pids = new String[stringList.size()];
            stringList.toArray(pids);

            // return the String[] array
            return pids;
        }
        catch (Exception e)
        {
            throw new PlugInException(e.getMessage(), e);
        }
    }

    @Override
    public String getPrincipalImplName() throws BridelinException
    {
        String l_return = super.getPrincipalImplName();
        // Falls back to BlackboardPrincipalMgr when the base class has no implementation name.
        if (l_return == null)
        {
            l_return = getDefaultPrincipalManagerImplClassName();
        }

        return l_return;
    }

    public static Id bridelinUserPrincipalIDToId(String principalID) throws PersistenceException
    {
        Id id = null;
        try
        {
        	// "BB:U:guest" maps to the guest's Id, and "BB:U:" plus anything else to an Id built
        	// from the rest. Other ids, including the old "U:" format, give null, as does a
        	// missing guest record. A null principalID throws NullPointerException.
        	if((BlackboardUser.PRINCIPAL_ID_PREFIX + "guest").equals(principalID))
        	{
        		id = UserDbLoader.Default.getInstance().loadGuestUser().getId();
        	}
        	else if (principalID.startsWith(BlackboardUser.PRINCIPAL_ID_PREFIX))
        	{
        		id = Id.generateId(User.DATA_TYPE, principalID.substring(BlackboardUser.PRINCIPAL_ID_PREFIX.length()));
        	}
        }
        catch(KeyNotFoundException knfe) {}

        return id;
    }

    public static String bbUserIdToBridelinPrincipalID(Id id) throws PersistenceException
    {
        try
        {
            if (id.equals(UserDbLoader.Default.getInstance().loadGuestUser().getId()))
            {
                // Same value as PRINCIPAL_ID_PREFIX + "guest"; the two must stay in step.
                return "BB:U:guest";
            }
            return BlackboardUser.PRINCIPAL_ID_PREFIX + id.getExternalString();
        }
        catch (KeyNotFoundException knfe)
        {
            // A missing guest record makes every id map to null, not only the guest's.
            return null;
        }
    }

    public static String bbUsernameToBridelinPrincipalID(String username) throws PersistenceException
    {
        User user = UserDbLoader.Default.getInstance().loadByUserName(username);
        return bbUserIdToBridelinPrincipalID(user.getId());
    }


    public static User getBbUserFromPrincipalId(String principalID) throws PlugInException
    {
        // Ids without the "BB:U:" prefix return null before any lookup.
        if (!principalID.startsWith(BlackboardUser.PRINCIPAL_ID_PREFIX))
            return null;

        try
        {
            Id userId = bridelinUserPrincipalIDToId(principalID);
            // returns null if the user is not found
            return UserDbLoader.Default.getInstance().loadById(userId);
        }
        catch (KeyNotFoundException e)
        {
            return null;
        }
        catch (PersistenceException e)
        {
            throw new PlugInException("Error", e);
        }
    }

    public static String bridelinUserOldPrincipalIDToUserName(String principalID)
    {
        // The prefix is not checked, only two characters are cut: "U:abc" gives "abc".
        return principalID.substring(OLD_PRINCIPAL_ID_PREFIX.length());
    }

    public static String bbUserNameToBridelinOldPrincipalID(String username)
    {
        return BlackboardUser.OLD_PRINCIPAL_ID_PREFIX + username;
    }

    public void refreshData() throws PlugInException
    {
        // Does nothing once set up unless the STATE attribute is present, and never flushes the
        // cache, so cached groups stay until flushCache is called.
        internalSetup();
    }

    /**
     * Creates the URL from which the XDAVMgr servlet will serve the principal
     * for this user.
     * <p>
     * Principal URLs are constructed in the following format:
     * {host}{principal servlet prefix}/bb/{users segment}/{id}
     *
     * @param p_context
     *            BridelinServletContext The context object from which to
     *            configure the URL
     *
     * @return java.lang.String The URL which should provide information about
     *         the requesting user by way of WebDAV
     * @throws BridelinException
     *
     * @see  com.bridelin.security.api.Principal#getPrincipalURL(BridelinServletContext)
     */
    @Override
    public String getPrincipalURL(final BridelinServletContext p_context) throws BridelinException
    {
        ContextConfigData l_config = p_context.getContextConfigData();
        WebApplicationModule l_app = WebApplicationManager.getWebApplicationModuleFromContextConfig(l_config);

        // Only the path is made HTTP-safe, not the host. With prefix "/p", users segment "users"
        // and ID "x", the path is "/p/bb/users/x".
        String l_url = ServletUtil.getCommonHost(null, p_context)
                       + ServletUtil.string2HttpSafe(l_app.getPrincipalServletOutPrefix() + "/" + "bb" + "/"
                                                     + BlackboardPrincipalMgr.getUsersURLSegment() + "/" + getID());
        return l_url;
    }

    @Override
    protected String getDefaultPrincipalManagerImplClassName()
    {
        return BlackboardPrincipalMgr.class.getName();
    }

	public static void flushCache(String id)
	{
		// id must be the user Id's external string, the same key internalSetup stores under.
		getCache().flush(id);
	}

    /*
     * Loads the user's groups from the cache, building and caching them on a miss.
     */
    private void internalSetup() throws PlugInException
    {
        if (!hasBeenSetup())
        {
            // The cache key is the user's Id, so all BlackboardUser objects for one user share one
            // group list until it is flushed.
            String key = getUser().getId().toExternalString();

            try
            {
            	// Load the data if not already loaded
            	List<Group> groups = getCache().get(key);
            	if (groups == null)
            	{
            		groups = new ArrayList<Group>();

					// The list is stored even if userInitialize stopped early after logging, so a
					// partial list is served until flushed.
					userInitialize(this, groups);

					// Store the data in cache
					getCache().put(key, groups);
            	}

            	// Swap in the group list
            	_globalGroups = groups;
                // Set only after a successful load; a failure leaves it false so the next call
                // retries.
                _hasBeenSetup = true;
            }
            catch (Exception l_ex)
            {
                LogServiceFactory.getInstance().logError("Exception occurred in BlackboardUser.internalSetup:", l_ex);

                throw new PlugInException("BlackboardUser.internalSetup:181 ", l_ex);
            }
        }
    }

    /**
     * Provides a cache for the groups
     */
	private static final BridelinGroupCache getCache()
    {
        if (null == _cache)
        {
            _cache = new BridelinGroupCache();
        }

        return _cache;
    }

    /**
     * All entries live in one cache region named "bridelinPrincipalCache", keyed by user Id
     * string.
     */
    private static final class BridelinGroupCache extends SimpleCache
    {
        private static final String CACHE_NAME = "bridelinPrincipalCache";

        public BridelinGroupCache()
        {
            super(new String[]{CACHE_NAME});
        }

        @SuppressWarnings("unchecked")
        public List<Group> get(String id)
        {
        	// Values are only stored through put, so the unchecked cast holds for entries made by
        	// this class.
        	List<Group> groups = (List<Group>) getCache().get(CACHE_NAME, id);
        	return groups;
        }

        public void put(String id, List<Group> groups)
        {
            getCache().put(CACHE_NAME, id, groups);
        }

        public void flush(String id)
        {
            getCache().flush(CACHE_NAME, id);
        }
    }
}
