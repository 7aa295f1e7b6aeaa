/*
 * Exposes Blackboard users and groups to a WebDAV principal service as a small URL tree: a bb
 * folder holding users and groups folders, which in turn hold single principals. Principal IDs are
 * routed by prefix. User IDs are loaded by Id and wrapped as BlackboardUser. Group IDs go to the
 * group class matching their prefix, and otherwise to group managers registered as extensions. URL
 * handling tokenizes a path and checks its depth against the level constants, then either resolves
 * one principal or builds URLMap entries for each level a WebDAV depth covers. Searching turns
 * property/key pairs into case-insensitive LIKE queries on users and intersects the results of the
 * pairs.
 */
package blackboard.cms.bridelin.impl;

import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.cms.util.DbBbObjectMapFilteringProxy;
import blackboard.cms.util.SimpleSelectQueryCS;
import blackboard.cms.bridelin.BridelinWebdavUtil;
import blackboard.cms.bridelin.security.GroupManager;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.GroupBase;
import com.bridelin.security.api.InvalidSearchPropertyException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalBase;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.URLMap;
import com.bridelin.security.api.UserArray;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.api.webApplication.WebApplicationModule;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.util.api.ServletUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
       A webdav viewable view of a Blackboard system.
    */

public class BlackboardPrincipalMgr extends PrincipalManagerBase
{

    /**
     * First path token of every principal URL handled here; both URL methods compare the token at
     * MODEL_INDEX with it, and mapPrincipalURLSpace builds the bb folder URL from it.
     */
    protected static final String BB_LEARN_URL_SEGMENT  = "bb";
    /**
     * Any principal ID starting with this counts as a group ID in isBlackboardGroupPrincipalID;
     * the finer per-type prefixes are sorted out in groupBaseFromPrincipalId.
     */
    private static final String   GROUP_PRIN_ID_PREFIX  = "G:";
    /**
     * This ID also starts with the user prefix tested in isBlackboardUserPrincipalID, which is why
     * findUser checks for it first.
     */
    public static final String    GUEST_USER_PRINCIPAL_ID = "BB:U:guest";
    /**
     * Levels count tokens in a relative URL: zero tokens is the root, one the model folder, two
     * the users or groups folder, three a single principal. The index constants below are level
     * minus one, so the token that reaches level n sits at index n - 1.
     */
    private static final int      ROOT_LEVEL                    = 0;
    private static final int      MODEL_LEVEL                  = 1;
    private static final int      CATEGORY_LEVEL           = 2;
    private static final int      PRINCIPAL_LEVEL              = 3;
    private static final int      MODEL_INDEX                   = 0;
    private static final int      CATEGORY_INDEX          = 1;
    private static final int      PRINCIPAL_INDEX             = 2;




	/**
	 * Locate a user, given user/principal Id
	 *
	 * @param principalID Id associated with the user
	 * @return UserBase corresponding to most specific subclass associated with
	           the given principal Id, or null if the principal Id doesnt exist in the system.
	*/

    public UserBase findUser(String principalID)
        throws WFSSecurityException
    {
        try
        {
            // A null ID gives null rather than an exception, so callers can pass an absent ID
            // straight through.
            if (principalID == null)
            {
                return null;
            }
            else if (principalID.equals(BlackboardPrincipalMgr.GUEST_USER_PRINCIPAL_ID))
            {
                // Must stay ahead of the general user-prefix branch: the guest ID begins with that
                // prefix too and would otherwise be converted and loaded as an ordinary user Id.
                return getUnauthenticatedPrincipal();
            }
            else if (BlackboardPrincipalMgr.isBlackboardUserPrincipalID(principalID))
            {
                // Converts the ID text to a persistence Id; a user that does not exist then
                // surfaces from the loader as KeyNotFoundException, which the catch below turns
                // into null.
                Id id = BlackboardUser.bridelinUserPrincipalIDToId(principalID);

                User usr = ContextCachingLSLoader.loadUserById(id);

                return BlackboardUser.buildBlackboardUser(usr);

            }

            else if (BlackboardPrincipalMgr.isPortfolioUserPrincipalID(principalID)) {
                // Only the single exact ID accepted by isPortfolioUserPrincipalID reaches here,
                // and the builder takes no argument, so the ID carries no further data.
                return PortfolioUser.buildPortfolioUser();
            }
            else
            {
                // IDs with no recognised prefix give null, meaning an unknown principal rather
                // than an error.
                return null;
            }

        }
        catch (Exception ex)
        {
            // Exception mapping: a missing key means no such user and gives null, a
            // WFSSecurityException is passed on unchanged, and anything else is wrapped, so
            // callers only ever see WFSSecurityException.
            if (ex instanceof KeyNotFoundException) {
                return null;
            }
            if (ex instanceof WFSSecurityException) {
                throw (WFSSecurityException) ex;
            }
            throw new WFSSecurityException("BlackboardPrincipalMgr.findUser():125", ex);
        }
    }




	/**
	 * Getter for the GUEST principal, representing the unauthenticated user
	*/
	public UserBase getUnauthenticatedPrincipal()
	{
		// Starts null so that a load failure, which is only logged, returns null; callers must
		// cope with a null guest.
		UserBase bridelinUser = null;

		try
		{
			User bbUser = UserDbLoader.Default.getInstance().loadGuestUser();
		    bridelinUser = BlackboardUser.buildBlackboardUser(bbUser);
		}
		catch(PersistenceException e)
		{
		    LogServiceFactory.getInstance().logError("Exception occurred in BlackboardPrincipalMgr.getUnauthenticatedPrincipal():95",e);

		}
		return bridelinUser;
	}


	/**
        Locate a user, given username.

        <p>The location parameter is ignored; the user with the given
        username is returned, or null if there is none.</p>
        @see com.bridelin.security.api.PrincipalManagerBase#find
    */
    public UserBase findUser(String username, String location) throws WFSSecurityException
    {
        // Uses the same exception mapping as the ID-based overload, so an unknown username gives
        // null rather than an error.
        try
        {
            User usr = ContextCachingLSLoader.loadUserByUsername(username);

            return  BlackboardUser.buildBlackboardUser(usr);
        }
        catch (Exception ex)
        {
            if (ex instanceof KeyNotFoundException)
            {
                return null;
            }
            else if (ex instanceof WFSSecurityException)
            {
                throw (WFSSecurityException) ex;
            }
            else
            {
                throw new WFSSecurityException("BlackboardPrincipalMgr.find()", ex);
            }
        }
    }




    /**
        Get the GroupBase for the given PrincipalId. This is the preferred
        method for getting a GroupBase from the principal manager.
        NOTE: this is static so can be called by non-instance methods
    */
    public static GroupBase groupBaseFromPrincipalId( String p_principalID ) throws PlugInException, WFSSecurityException
    {

		// Handled ahead of the other group prefixes; it also starts with GROUP_PRIN_ID_PREFIX. The
		// argument must be non-null because startsWith is called on it directly; findGroupBase
		// screens null before calling.
		if (p_principalID.startsWith("G:SR:"))
		{
			BlackboardSystemRoleGroup l_group = BlackboardSystemRoleGroup.findBlackboardSystemRoleGroup(p_principalID);
			return l_group;
		}
        if (BlackboardPrincipalMgr.isBlackboardGroupPrincipalID(p_principalID))
        {
            // The per-type prefixes differ at or before their fifth character, e.g. G:CG: against
            // G:CGG:, so no ID can match two branches and their order does not change the result.
            if (p_principalID.startsWith("G:CG:"))
            {
                BlackboardCourseGroup l_group = BlackboardCourseGroup.findBlackboardCourseGroup(p_principalID);
                return l_group;
            }
            else if (p_principalID.startsWith("G:CR:"))
            {
                BlackboardCourseRoleGroup l_group = BlackboardCourseRoleGroup.findBlackboardCourseRoleGroup(p_principalID);
                return l_group;
            }
            else if (p_principalID.startsWith("G:CGG:"))
            {
                BlackboardCourseGroupGroup l_group = BlackboardCourseGroupGroup.findBlackboardCourseGroupGroup(p_principalID);
                return l_group;
            }
            else if (p_principalID.startsWith("G:IR:"))
            {
                BlackboardInstitutionRoleGroup l_group = BlackboardInstitutionRoleGroup.findBlackboardInstitutionRoleGroup(p_principalID);
                return l_group;
            }
            else if (p_principalID.startsWith("G:PG:"))
            {
		// A G: ID matching none of these prefixes drops out of the if and is offered to the
		// extension group managers below, as are IDs without the group prefix.
		PortfolioGroup l_group = PortfolioGroup.findPortfolioGroup(p_principalID);
		return l_group;
            }
        }
        // fall back to the group managers registered as extensions
	    Collection<GroupManager> gMgrs = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.bridelin.groupManager");

	    // Managers are asked in the order the registry returns them and the first non-null answer
	    // wins, so two managers claiming one ID resolve to whichever comes first. An ID no manager
	    // knows ends in null, which findGroupBase then hands to the base class.
	    for (GroupManager gMgr : gMgrs) {
	        GroupBase grp = gMgr.findGroupBase(p_principalID);
                if (grp != null) {
	            return grp;
	        }
        }

        return null;
    }

	/**
        Locate a group, given groupId
    */
    @Override
    public GroupBase findGroupBase( String p_principalID ) throws WFSSecurityException
    {
        try
        {
            if (p_principalID == null)
            {
                return null;
            }

            // Prefix routing and extension managers are tried first; the base-class lookup runs
            // only when both give null.
            GroupBase l_gb = groupBaseFromPrincipalId( p_principalID );

            if (l_gb != null)
            {
                return l_gb;
            }
            else
            {
                return super.findGroupBase( p_principalID );
            }
        }
        catch (Exception ex)
        {
            // Any other failure, including PlugInException from the static lookup, is wrapped as
            // WFSSecurityException to fit the overridden signature.
            if (ex instanceof WFSSecurityException)
            {
                throw (WFSSecurityException) ex;
            }
            throw new WFSSecurityException("BlackboardPrincipalMgr.findGroup():186", ex);
        }
    }



    /**
        Find the principal with the given URL.
    */
    public PrincipalBase findPrincipalBaseByURL(String url, Context context)
        throws BridelinException
    {
        URL myUrl = null;
        try
        {
            // The URL is parsed only for its path; a malformed string is an error here, not a null
            // result.
            myUrl = new URL(url);
        }
        catch (MalformedURLException ex)
        {
            throw new WFSSecurityException("BlackboardPrincipalMgr.findPrincipalBaseByURL():" +
                    "182 - Malformed URL <" + url + ">", ex);
        }
        String l_principalLocation = BridelinData.getPrincipalLocation();
        String path = null;
        ContextConfigData config = context.getContextConfigData();
        WebApplicationModule app = WebApplicationManager.getWebApplicationModuleFromContextConfig(config);
        //trim servlet in prefix from url
        path = ServletUtil.httpURISafe2String(myUrl.getPath());
        // Only a path beginning with the principal servlet's input prefix is trimmed; other paths
        // are tokenized as given.
        if (path.startsWith(app.getPrincipalServletInPrefix()))
        {
            // NOTE: strip off path of servlet
            path = path.substring(app.getPrincipalServletInPrefix().length());
        }


        // For a path that yields the tokens bb, users and a name, the name is looked up as a
        // username; with bb, groups and an ID, the ID is looked up as a group principal ID.
        String[] urls = tokenizeURL(path);

        //this is an invalid path
        int numTokens = urls.length;
        // Exactly PRINCIPAL_LEVEL tokens are accepted, so folder URLs naming only bb or bb/users
        // return null; this method resolves single principals only.
        if (numTokens < PRINCIPAL_LEVEL || numTokens > PRINCIPAL_LEVEL)
        {
            return null;
        }

        //looking for users or groups
        if ((urls[MODEL_INDEX].equals(BlackboardPrincipalMgr.BB_LEARN_URL_SEGMENT))
                &&
                ((urls[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getUsersURLSegment())) ||
                (urls[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getGroupsURLSegment()))))
        {
            if (urls[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getUsersURLSegment()))
            {
                // The third token is treated as a username, not a principal ID, so a user URL
                // carries the login name.
                UserBase user = this.findUser(urls[PRINCIPAL_INDEX], l_principalLocation);

                if (user != null && (numTokens == PRINCIPAL_LEVEL))
                {
                    return user;
                }
            }
            else if (urls[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getGroupsURLSegment()))
            {
                // For groups the third token must be a full group principal ID, because it goes
                // through the same prefix routing as any other group lookup.
                GroupBase group = this.findGroupBase(urls[PRINCIPAL_INDEX]);
                if (group != null && (numTokens == PRINCIPAL_LEVEL))
                {
                    return group;
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
        Creates a URLMap of principals
    <p>This is where the URLs for all the root-level directories are setup
     in WebDAV.</p>
        @see #searchPrincipalURLSpace
    */
    public URLMap[] mapPrincipalURLSpace(String relativeURL, String depthHeader, BridelinServletContext context)
        throws WFSSecurityException, BridelinException
    {
        // Unauthenticated callers get null instead of a listing, the same result as a null URL.
        if (relativeURL == null || PrincipalManager.isUnauthenticatedPrincipal(context.getContextUser()))
        {
            return null;
        }
        MessageBundle bundle = MessageBundleFactory.getPreferredMessageBundle("com.bridelin.storageServer.messages.Common", context.getHttpServletRequest());
        String[] url = tokenizeURL(relativeURL);
        // The token count is the level the request starts at; anything deeper than a single
        // principal is rejected below.
        int beginLevel = url.length;
        //problem if we go deeper than 3 levels
        if ( (beginLevel < (BlackboardPrincipalMgr.ROOT_LEVEL)) ||
                (beginLevel > (BlackboardPrincipalMgr.PRINCIPAL_LEVEL)) )
        {
            return null;
        }
        //determine URL space
        int depth;
        try
        {
            // A missing Depth header is read as INFINITY before being turned into a code.
            depth = BridelinWebdavUtil.getDepthCode( depthHeader == null ? "INFINITY" : depthHeader);
        }
        catch (BridelinException ex)
        {
            throw new WFSSecurityException("BlackboardPrincipalMgr.mapPrincipalURLSpace():268 - Invalid depth header: " + depthHeader, ex);
        }
        //figure out what the end level is
        int endLevel = beginLevel;
        // Only codes 1 and 2 widen the range. Code 1 adds one level, code 2 runs to
        // PRINCIPAL_LEVEL, and any other code keeps endLevel at beginLevel so only the starting
        // resource is mapped. Example: starting at bb (level 1) with code 1 gives endLevel 2, so
        // bb, users and groups are mapped.
        if (depth == 1)
        {
            // one level below the starting level
            endLevel++;
        }
        else if (depth == 2)
        {
            // every level down to the principals
            endLevel = BlackboardPrincipalMgr.PRINCIPAL_LEVEL;
        }
        // create URL Map for principal servlet
        ContextConfigData config = context.getContextConfigData();
        WebApplicationModule app = WebApplicationManager.getWebApplicationModuleFromContextConfig(config);
        URL baseURL = null;
        try
        {
            // Entry URLs are built under the principal servlet's output prefix, resolved against
            // the request context.
            baseURL = new URL(context, app.getPrincipalServletOutPrefix());
        }
        catch (MalformedURLException ex)
        {
            throw new WFSSecurityException("BlackboardPrincipalMgr.mapPrincipalURLSpace():285 - Error forming URL", ex);
        }
        // The trailing slash lets each folder URL be formed by appending a segment and another
        // slash.
        String base = baseURL.toString() + "/";
        Collection<URLMap> maps = new ArrayList<URLMap> ();

        // The length tests short-circuit before indexing, so a shallow URL never reads a missing
        // token and matches every branch below it; at the root all three flags are true.
        boolean isSearchBb = ((beginLevel < BlackboardPrincipalMgr.MODEL_LEVEL) ||
                url[MODEL_INDEX].equals(BlackboardPrincipalMgr.BB_LEARN_URL_SEGMENT));
        boolean isSearchUsers = (beginLevel < BlackboardPrincipalMgr.CATEGORY_LEVEL) ||
                url[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getUsersURLSegment());

        boolean isSearchGroups = (beginLevel < BlackboardPrincipalMgr.CATEGORY_LEVEL) ||
                url[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getGroupsURLSegment());
        //add root folder
        if (beginLevel == BlackboardPrincipalMgr.ROOT_LEVEL)
        {
            maps.add(BridelinWebdavUtil.BridelinURLMapImplHelper.constructURLMap(context, base, bundle.getString("DISPLAYNAME_ROOT")));
        }
        //add bb folder
        if (beginLevel <= BlackboardPrincipalMgr.MODEL_LEVEL && endLevel > (BlackboardPrincipalMgr.ROOT_LEVEL) &&
                isSearchBb)
        {
            // The bb folder appears when the request starts at the root or at bb itself and the
            // depth reaches at least level 1.
            maps.add(BridelinWebdavUtil.BridelinURLMapImplHelper.constructURLMap(context, base + BlackboardPrincipalMgr.BB_LEARN_URL_SEGMENT + "/",
                    bundle.getString("XM_DISPLAYNAME_BB")));
        }
        //add users and groups folders
        if (beginLevel <= (BlackboardPrincipalMgr.CATEGORY_LEVEL) && endLevel > (BlackboardPrincipalMgr.MODEL_LEVEL))
        {
            // From here base points inside the bb folder; principal entries further down do not
            // use base and build their URLs from the principal object.
            base += BlackboardPrincipalMgr.BB_LEARN_URL_SEGMENT + "/";
            if (isSearchBb && isSearchUsers)
            {
                maps.add(BridelinWebdavUtil.BridelinURLMapImplHelper.constructURLMap(context, base + BlackboardPrincipalMgr.getUsersURLSegment() + "/",
                        bundle.getString("DISPLAYNAME_USERS")));
            }
            if (isSearchBb && isSearchGroups)
            {
                maps.add(BridelinWebdavUtil.BridelinURLMapImplHelper.constructURLMap(context, base + BlackboardPrincipalMgr.getGroupsURLSegment() + "/",
                        bundle.getString("DISPLAYNAME_GROUPS")));
            }
        }
        UserBase[] users = null;
        //add user and group folders
        if (beginLevel >= BlackboardPrincipalMgr.PRINCIPAL_LEVEL && endLevel > (BlackboardPrincipalMgr.CATEGORY_LEVEL))
        {
            //search for matching users
            if (isSearchBb && isSearchUsers)
            {
                // The name token is used as a username pattern within the virtual server's
                // location and capped at one row, so when it matches several users only the first
                // in username order is mapped.
                users = searchForUsers( url[PRINCIPAL_INDEX],
                                        context.getVirtualServer().getName(),
                                        null,
                                        null, 1, context).getUsers();
                if (users != null && users.length > 0 && beginLevel == (BlackboardPrincipalMgr.PRINCIPAL_LEVEL))
                {
                    maps.add(BridelinWebdavUtil.BridelinURLMapImplHelper.constructURLMap(context, users[0]));
                }
            }
            //search for matching groups
            else if (isSearchBb && isSearchGroups)
            {
                // Reached only when the category token is not users, because of the else; the name
                // token is taken as a group principal ID.
                GroupBase group = this.findGroupBase(url[PRINCIPAL_INDEX]);
                if (group != null && beginLevel == (BlackboardPrincipalMgr.PRINCIPAL_LEVEL))
                {
                    maps.add(BridelinWebdavUtil.BridelinURLMapImplHelper.constructURLMap(context, group));
                }
            }
        }
        return maps.toArray(new URLMap[maps.size()]);
    }

    /**
    <p>Searches for principals that match the given property names and
    search strings under the given relative URL. Only users are searched;
    the results for each property are intersected.</p>
        @see com.bridelin.security.api.PrincipalManagerBase#searchPrincipalURLSpace
        @see #searchForUsers(String, String, String, String, int, Context)
    */
    public PrincipalArray searchPrincipalURLSpace(String relativeURL, PropertyName[] props, String[] keys,
                 int maxResults, BridelinServletContext context, String location)
                throws WFSSecurityException, InvalidSearchPropertyException, BridelinException
    {
        // An explicit non-empty location overrides the configured principal location.
        String strLocation =  BridelinData.getPrincipalLocation();
        if ((location != null) && (!location.equals("")))
        {
            strLocation = location;
        }

        Vector<Principal> matchedPrincipals = new Vector<Principal>();
        //default property name
        if (props == null)
        {
            // With no properties given, the default array is built from the display-name property
            // ID; keys then default to one empty string, which matches everything.
            props = BridelinWebdavUtil.BridelinPropertyIDHelper.constructPropertyNameArray( this.m_displayNamePropID, "PRINCIPAL_LONG_ID");
        }
        //default search string
        if (keys == null)
        {
            keys = new String[] {""};
        }
        // Each key pairs with the property at the same index, so the two arrays must have equal
        // length.
        if (keys.length != props.length)
        {
            throw new WFSSecurityException("BlackboardPrincipalMgr.mapPrincipalURLSpace():285 - unequal number of property names and search strings");
        }
        //default maximum results
        boolean unlimited = (maxResults == -1);
        //setup levels and level indexes
        String[] url = tokenizeURL(relativeURL);
        // URLs deeper than one principal give an empty, non-stopped result rather than an error.
        if (url.length > PRINCIPAL_LEVEL)
        {
            return new PrincipalArray(new Principal[0], false);
        }
        int beginLevel = url.length;
        boolean isSearchBb = ((beginLevel < BlackboardPrincipalMgr.MODEL_LEVEL) ||
                url[MODEL_INDEX].equals(BlackboardPrincipalMgr.BB_LEARN_URL_SEGMENT));
        boolean isSearchUsers = (beginLevel < BlackboardPrincipalMgr.CATEGORY_LEVEL) ||
                url[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getUsersURLSegment());
        boolean isSearchGroups = (beginLevel < BlackboardPrincipalMgr.CATEGORY_LEVEL) ||
                url[CATEGORY_INDEX].equals(BlackboardPrincipalMgr.getGroupsURLSegment());
        // searchID is the principal token when the URL names one, otherwise the match-all pattern;
        // e.g. a URL ending in users/jdoe searches from jdoe.
        String searchID = (url.length > CATEGORY_LEVEL) ? url[PRINCIPAL_INDEX] : "%"; // default options
        // maxResults of 0 makes this false, so the loop never runs and the result is empty; -1
        // means no cap.
        boolean continueSearch = (unlimited || maxResults > 0);
        boolean quotaExceeded = false;
        for (int i = 0; continueSearch && i < props.length; i++)
        {
            //is the property name legal?
            if (BridelinWebdavUtil.BridelinPropertyIDHelper.isValidPropertyName(props[i]))
            {
                BridelinWebdavUtil.BridelinPropertyIDHelper propHelper = BridelinWebdavUtil.BridelinPropertyIDHelper.getBridelinPropertyIDHelper(props[i]);
                int searchType = 0;
                // searchType 1 is display-name search, 2 is user-ID search, and 0 is any other
                // valid property.
                if (propHelper.isEqual(m_displayNamePropID))
                {
                    searchType = 1;
                }
                else if (propHelper.isEqual(m_userPropID))
                {
                    searchType = 2;
                }
                else
                {
                    // Other properties may only carry an empty, null or wildcard key; any real
                    // value ends the whole search with an empty result. A property that passes
                    // this test runs no query and leaves userSet null.
                    if (!(keys[i] == null || keys[i].equals("") || BlackboardPrincipalMgr.isWildcard( keys[i] )))
                    {
                        //must be a valid property name to continue
                        return new PrincipalArray(new Principal[0], false);
                    }
                }
                String key = keys[i];
                String sqlkey = null;
                // Keys become contains-patterns: 'do' becomes '%do%', and an empty or null key
                // becomes '%', which the private query treats as no criterion.
                if (key == null || key.length() == 0)
                {
                    sqlkey = "%";
                    key = "";
                }
                else
                {
                    sqlkey = "%" + key + "%";
                }
                UserBase[] userSet = null;
                if (searchType == 2)
                {
                    // When the URL names a principal, the key must be a case-insensitive substring
                    // of that name, and the query then uses the name itself; e.g. name jdoe with
                    // key DO searches for jdoe, while key xy skips the property. The continue also
                    // skips the intersection step, so a skipped property does not narrow the
                    // results.
                    if (url.length > CATEGORY_LEVEL)
                    {
                        //must match exactly
                        if (searchID.toLowerCase().indexOf( key.toLowerCase()) != -1)
                        {
                            sqlkey = searchID;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    //search users if authorized and in this URL area
                    if (continueSearch && isSearchBb && (isSearchUsers || isSearchGroups))
                    {
                        if (url.length <= BlackboardPrincipalMgr.PRINCIPAL_LEVEL && isSearchUsers)
                        {

                            // Only the first property gets the cap; later queries pass -1 and
                            // return every match, so the intersection is not cut short by a second
                            // limit.
                            UserArray userArray = searchForUsers(sqlkey, strLocation, null, null, i == 0 ? maxResults : -1, context);
                            if ( userArray != null )
                            {
                                quotaExceeded |= userArray.wasQueryStopped();
                                userSet = userArray.getUsers();
                                if (!unlimited)
                                {
                                    // The remaining budget shrinks by the rows just returned and
                                    // is floored at 0, e.g. 10 minus 4 leaves 6. The loop still
                                    // continues past a spent budget while more properties remain,
                                    // since those later queries only narrow the set.
                                    maxResults -= userSet.length;
                                    if (maxResults < 0)
                                    {
                                        maxResults = 0;
                                    }
                                    continueSearch = (maxResults > 0 || i + 1 < props.length);
                                }
                            }
                        }
                    }
                }
                else
                if (searchType == 1)
                {

                    //search users if authorized and in this URL area
                    if (continueSearch && isSearchBb && (isSearchUsers || isSearchGroups))
                    {

                        if (url.length <= BlackboardPrincipalMgr.PRINCIPAL_LEVEL && isSearchUsers)
                        {
                                // Display-name search keeps searchID as the username criterion and
                                // puts the key in the full-name criterion; searchForUsers splits
                                // that on whitespace, so '%jo smith%' matches given name '%jo' and
                                // family name 'smith%'.
                                UserArray  userArray= searchForUsers(searchID, strLocation, sqlkey, null, i == 0 ? maxResults : -1, context);
                                if ( userArray != null )
                                {
                                    userSet = userArray.getUsers();
                                    quotaExceeded |= userArray.wasQueryStopped();
                                    if (!unlimited)
                                    {

					maxResults -= userSet.length;

                                        if (maxResults < 0)
                                        {
                                            maxResults = 0;
                                        }
                                        continueSearch = (maxResults > 0 || i + 1 < props.length);
                                    }
                                }
                            }
                        }
                    }

                //combine increment search results
                if ( i == 0 )
                {
                    // The first property seeds the result; each later one keeps only principals it
                    // also returned, through Vector.retainAll and so through the principals'
                    // equals.
                    for (int j = 0; userSet != null && j < userSet.length; j++)
                    {
                        matchedPrincipals.addElement(userSet[j]);
                    }
                }
                else
                {

                    // A later property that ran no query leaves userSet null, giving an empty set
                    // that clears every earlier match.
                    int size = userSet == null ? 0 : userSet.length;
                    Vector<Principal> set = new Vector<Principal> (size);
                    for (int j = 0; userSet != null && j < userSet.length; j++)
                    {
                        set.addElement (userSet [j]);
                    }
                    matchedPrincipals.retainAll (set);
                }
            }
            else
            {
                // An invalid PropertyName aborts the whole search with an exception, even after
                // earlier properties matched.
                throw new WFSSecurityException("BlackboardPrincipalMgr.mapPrincipalURLSpace():285 - invalid PropertyName object");
            }
        }
        Principal[] result = new Principal[matchedPrincipals.size()];
        matchedPrincipals.copyInto( result);
        // quotaExceeded is true if any capped query reported that it stopped.
        return new PrincipalArray( result, quotaExceeded );
    }




    /**
     * Searches for users, based on the criteria passed in, as well as the user's
       access privileges. If userName, fullName or email strings are null
       or empty, they'll match anything; '*' is treated as the '%' wildcard.
       Criteria are combined by AND'ing them together.
       <p />
       fullName is split on whitespace: the first word is matched against the
       given name and the last word against the family name.
       <p />
       Administration users can see all users that match the search criteria;
       other users only see users that are available and whose information
       is public.
       @see #mapPrincipalURLSpace
       @see com.bridelin.security.api.PrincipalManagerBase#searchPrincipalURLSpace
    */
    public UserArray searchForUsers(String usernameCriteria, String locationCriteria,
                                    String fullNameCriteria, String emailCriteria,
                                    int maxResults, Context context)
        throws WFSSecurityException, BridelinException
    {
        try
        {
            // A zero cap returns an empty UserArray without touching the database; -1 is passed on
            // as no cap.
            if (maxResults == 0)
            {
                return new UserArray();
            }

            // Null or empty criteria become '%', the value the private query reads as no
            // condition.
            String username = usernameCriteria == null || usernameCriteria.equals("") ?
                "%" : usernameCriteria;

            String fullName = fullNameCriteria == null || fullNameCriteria.equals("") ?
                "%" : fullNameCriteria;

            String email = emailCriteria == null || emailCriteria.equals("") ?
                "%" : emailCriteria;

            // Administrators are recognised by the type of the context's security manager; only
            // they see unavailable or non-public users.
            boolean admin = (context.getContextFileSystemSecurityManager6() instanceof FileSystemAdminSecurityManager);

            // '*' is rewritten to the LIKE wildcard after defaulting, so a lone '*' becomes '%'
            // and also drops that criterion.
            username = username.replace('*', '%');
            fullName = fullName.replace('*', '%');
            email = email.replace('*', '%');

            // break the fullname into first and last names
            String[] names = fullName.split("\\s+");
            // The first and last words go to given and family name; a single word such as 'jo'
            // fills both, and the default '%' leaves both out. Middle words are not used.
            String firstName = names[0];
            String lastName  = names[names.length - 1];

            List<User> bbUsers = searchForUsers(username, firstName, lastName, email,
                                                admin, maxResults);

            // The resulting users are converted into an array of UserBase objects.

            ArrayList<UserBase> xyUsers = new ArrayList<UserBase>();
            // Reaching the cap counts as stopped: a cap of 5 with 5 rows gives true. With a cap of
            // -1 it is never true, since a list size is never negative.
            boolean stopped  = (maxResults == bbUsers.size());

            for(User bbUser : bbUsers)
            {
                xyUsers.add(BlackboardUser.buildBlackboardUser(bbUser));
            }

            UserBase[] users = new UserBase[0];
            users = xyUsers.toArray(users);

            UserArray userArray = new UserArray(users, stopped);


            return userArray;
        }
        catch(PersistenceException ex)
        {
            // Persistence failures are rethrown as StorageServerException carrying the context.
            throw new StorageServerException("BlackboardPrincipalMgr:255", ex,context);
        }
    }

    /**
        Our primary users are stored in one locations.
    */
    public String[] getUserLocations()
    {
        // Users and groups share one location, so both getters return the same single-element
        // list, a fresh array on each call.
        return internalGetLocations();
    }

    /**
        Our primary groups are stored in one location.
    */
    public String[] getGroupLocations()
    {
        return internalGetLocations();
    }

    /**
     * Capability flags: each returns a constant, independent of user and context, telling the
     * principal framework which operations this manager supports.
     */
    public boolean isContactListEnabled()
    {
        return true;
    }

    public boolean isCreateEnabled()
    {
        return false;
    }

    public boolean isSetEmailEnabled()
    {
        return false;
    }

    public boolean isSetDisplayNameEnabled()
    {
        return true;
    }

    public boolean isSetUserDateTimeFormatEnabled()
    {
        return false;
    }

    public boolean isSetUserLanguageCodeEnabled()
    {
        return false;
    }

    public boolean isSetUserTimezoneCodeEnabled()
    {
        return false;
    }

    public boolean isGlobalGroupEnabled()
   {
        return true;
    }

    public boolean areTicketsEnabled()
    {
        return true;
    }

    public boolean areContactListsEnabled()
    {
        return true;
    }

    public boolean isSearchForUsersEnabled()
    {
        return true;
    }

    public boolean isSearchForGroupsEnabled()
    {
        return true;
    }

    public boolean isSetUserHomeDirectoryEnabled()
    {
        return true;
    }

    public boolean isSetAuthenticatorEnabled()
    {
        return false;
    }

    public boolean isWebUICompatibleUser()
    {
        return true;
    }

    public boolean isKnownPrincipalID( String principalID )
    {
        // Same test as isBlackboardPrincipal, extension group managers included, so a principal
        // known only to an extension still counts as known.
        return isBlackboardPrincipal( principalID );
    }

    /**
        NOTE:  This method always returns true; uniqueness of email is not enforced.
    */
    public boolean validateEmailUnique(String email, String location)
    {
        return true;
    }

    /**
        If this is a valid BlackboardGroupPrincipalID, BlackboardUserPrincipalID
        or portfolio user principal ID, or a principal ID supported by one of the
        registered group managers, then return true.
       PS: Current version does not test type of Principal, just looks for
               valid Blackboard PrincipalID pattern.
    */
    public static boolean isBlackboardPrincipal( String principalId )
    {
        // Prefix tests come first; principalId must be non-null because each test calls a String
        // method on it. The user-prefix test also covers the guest ID.
        if (  BlackboardPrincipalMgr.isBlackboardGroupPrincipalID(principalId) ||
              BlackboardPrincipalMgr.isBlackboardUserPrincipalID(principalId) ||
              BlackboardPrincipalMgr.isPortfolioUserPrincipalID(principalId))
        {
            return true;
        }
        else
        {
            // Falls back to the registered group managers, returning true as soon as one supports
            // the ID.
            Collection<GroupManager> gMgrs = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.bridelin.groupManager");
            for (GroupManager gMgr : gMgrs) {
                if (gMgr.isSupported(principalId))
                    return true;
            }
            return false;
        }
    }

    /**
    * Method getUsersURLSegment
    *
    * Util Method to get the String URL segment
    * for managing users.
    *
    * @return String
    *
    */
    protected static String getUsersURLSegment()
    {
        // Second path token for the users folder; the URL methods both compare tokens with it and
        // build folder URLs from it, so changing it moves the folder.
        return "users";
    }

    /**
    * Method getGroupsURLSegment
    *
    * Util Method to get the String URL segment
    * for managing groups.
    *
    * @return String
    *
    */

    protected static String getGroupsURLSegment()
    {
        // Second path token for the groups folder, used the same way as the users segment.
        return "groups";
    }

    /**
    * Method isBlackboardGroupPrincipalID
    *
    *
    * Util method to return a boolean to determine
    * if a PrincipalID is a blackboard Group Id.
    * Blackboard Group ids begin with G:
    *
    * @param principalID
    *
    * @return boolean
    *
    */
    private static boolean isBlackboardGroupPrincipalID(String principalID)
    {
        // Any ID starting with the group prefix passes, including ones no group class or manager
        // recognises.
        return principalID.startsWith(BlackboardPrincipalMgr.GROUP_PRIN_ID_PREFIX);
    }

    /**
    * Method isBlackboardUserPrincipalID
    *
    * @param principalID
    *
    * @return boolean
    *
    */
    private static boolean isBlackboardUserPrincipalID(String principalID)
    {
        // Also true for the guest ID, which findUser checks first for that reason.
        return principalID.startsWith("BB:U:");
    }



    private static boolean isPortfolioUserPrincipalID(String principalID)
    {
        // An exact match rather than a prefix, so only this one ID counts as the portfolio user.
        return principalID.equals("UP:portfolio");
    }

    /**
    * Method internalGetLocations
    *
    *
    * Util Method to populate the localation array...
    * Required for implementation
    *
    * @return String[]
    *
    */
    private static String[] internalGetLocations()
    {
        // Built from the configured principal location on each call.
        return new String[] { BridelinData.getPrincipalLocation() };
    }


    /**
     * Queries the Blackboard users matching the given criteria; "%" leaves a criterion out.
     */
    private static List<User> searchForUsers(String userid, String firstName, String lastName,
                                             String email, boolean admin, int maxRows)
        throws PersistenceException
    {
        // Attribute names passed with the full user map to DbBbObjectMapFilteringProxy; the query
        // below is built on that proxy rather than on UserDbMap.MAP directly.
        Set<String> desiredAttributes = new HashSet<String>();

        desiredAttributes.add("BatchUid");
        desiredAttributes.add("DataSourceId");
        desiredAttributes.add("Email");
        desiredAttributes.add("FamilyName");
        desiredAttributes.add("GivenName");
        desiredAttributes.add("OtherName");
        desiredAttributes.add("Suffix");
        desiredAttributes.add("id");
        desiredAttributes.add("IsAvailable");
        desiredAttributes.add("IsInfoPublic");
        desiredAttributes.add("MiddleName");
        desiredAttributes.add("PortalRoleId");
        desiredAttributes.add("RowStatus");
        desiredAttributes.add("StudentId");
        desiredAttributes.add("SystemRole");
        desiredAttributes.add("Title");
        desiredAttributes.add("UserName");

        DbBbObjectMapFilteringProxy lwUserMap = new DbBbObjectMapFilteringProxy(UserDbMap.MAP, desiredAttributes);

        SimpleSelectQueryCS query = new SimpleSelectQueryCS(lwUserMap);
        // -1 means no row limit; any other value is set as the cap, and the public caller has
        // already returned for 0.
        if(maxRows != -1)
            query.setMaxRows(maxRows);

        // '%' is the marker for no criterion and adds no clause; other values are LIKE patterns
        // matched without regard to case.
        if (!"%".equals(userid))
            query.addCaseInsensitiveLikeWhere("UserName", userid );
        if (!"%".equals(firstName))
            query.addCaseInsensitiveLikeWhere("GivenName", firstName);
        if (!"%".equals(lastName))
            query.addCaseInsensitiveLikeWhere("FamilyName", lastName);
        if (!"%".equals(email))
            query.addCaseInsensitiveLikeWhere("Email", email);

        // Non-admins see only available users whose information is public; every caller is limited
        // to row status 0.
        if (!admin)
        {
            query.addWhere("IsInfoPublic", Boolean.TRUE);
            query.addWhere("IsAvailable", Boolean.TRUE);
        }
        query.addWhere("RowStatus", 0);

        // exclude the root_admin and integration accounts
        query.addNotEqualsWhere("UserName", "root_admin");
        query.addNotEqualsWhere("UserName", "integration");

        // Ordering by username makes a capped query return the first matches in username order,
        // which decides the single user mapPrincipalURLSpace maps.
        query.addOrderBy("UserName");
        query.run();

        return new QueryLoader().getResults(query);
    }
}
