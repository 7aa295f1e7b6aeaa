/*
 * Implements access checks for content-system tools: search, portfolios, bookmarks and the
 * learning object catalog. Each check returns normally when the current user may proceed and
 * throws SecurityAuthException otherwise. Most checks read the user from the current Context and
 * combine three kinds of settings: whether the tool is available, whether access is granted by
 * role, and whether any of the user's portal roles is authorized. Ownership checks compare an
 * object's owner id with the user's id, and several checks let system administrators through
 * regardless. Failures while loading roles or other data are rethrown as RuntimeException, except
 * for a missing key in the portfolio check.
 */
package blackboard.cms.util;

import blackboard.cms.bookmark.Bookmark;
import blackboard.cms.lrngobj.LOItem;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.bridelin.impl.PortfolioAuthUtil;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SecurityAuthUtil {
    /**
     * Checks only tool availability; the current user is not consulted.
     */
    public static void assertSearchEnabled() throws SecurityAuthException {
        if (!ContentSystemSettings.Tool.Search.isAvailable())
            throw new SecurityAuthException("Search is not available");
    }

    public static void assertPortfoliosEnabled() throws SecurityAuthException {
        if (!ContentSystemSettings.Tool.Portfolio.isAvailable())
            throw new SecurityAuthException("error.portfolios.not.available");
    }

    /**
     * Delegates with a null request, so any exception raised through throwException is built with
     * the message-only constructor.
     */
    public static void assertCanManagePortfolios() throws SecurityAuthException {
        assertCanManagePortfolios((HttpServletRequest) null);
    }

    /**
     * Checks run in this order: tool availability, then guest status, then role authorization. The
     * role test denies only when all three conditions hold: no role of the user is authorized, the
     * user is not a system admin, and authorization by role is switched on. For example, with role
     * authorization off, any non-guest passes even with no authorized roles.
     */
    public static void assertCanManagePortfolios(HttpServletRequest req) throws SecurityAuthException {
        try {
            assertPortfoliosEnabled();
            ContextManager cm = ContextManagerFactory.getInstance();
            Context ctx = cm.getContext();
            User usr = ctx.getUser();

            if (usr.isGuest())
                SecurityAuthException.throwException("Your user account currently does not have access to Portfolios.", req);

            // The user's roles are loaded here for every non-guest, before the settings say
            // whether roles matter, so a load failure surfaces even when role authorization is
            // off.
            if (!ContentSystemSettings.RoleAuthorizedTool.Portfolio.getIsAuthorizedByAnyRole(PortalRoleDbLoader.Default.getInstance().loadAllByUserId(usr.getId())) &&
                    usr.getSystemRole() != User.SystemRole.SYSTEM_ADMIN)
                if (ContentSystemSettings.RoleAuthorizedTool.Portfolio.getAuthorizationByRole())
                    SecurityAuthException.throwException("Your user account currently does not have access to Portfolios.", req);

        } catch (KeyNotFoundException knfe) {
            // A missing key while loading roles becomes a denial rather than an unchecked error.
            SecurityAuthException.throwException("Unable to load user roles.", req);
        } catch (PersistenceException pe) {
            // Other persistence failures escape as unchecked exceptions, so callers that handle
            // only SecurityAuthException will not catch them.
            throw new RuntimeException(pe);
        }
    }

    /**
     * Applies every portfolio-wide check first, including the guest and role checks, with no
     * request attached. It then requires the user to be the portfolio's owner or a system admin.
     */
    public static void assertCanManagePortfolio(Portfolio p) throws SecurityAuthException {
        assertCanManagePortfolios();
        ContextManager cm = ContextManagerFactory.getInstance();
        Context ctx = cm.getContext();
        User usr = ctx.getUser();
        if (!p.getOwnerId().equals(usr.getId()) && usr.getSystemRole() != User.SystemRole.SYSTEM_ADMIN)
            throw new SecurityAuthException("You do not have permission to update this " +
                    "portfolio.");
    }

    /**
     * Unlike the manage checks, this one skips the guest and role checks and tests only
     * availability. Access is denied only when the user is not the owner, is not a system admin,
     * and either comments are not shared or the portfolio is not yet validated. For example, a
     * non-owner, non-admin user viewing shared comments on an unvalidated portfolio is refused.
     */
    public static void assertCanCommentOnPortfolio(Portfolio p) throws SecurityAuthException {
        assertPortfoliosEnabled();
        ContextManager cm = ContextManagerFactory.getInstance();
        Context ctx = cm.getContext();
        User usr = ctx.getUser();

        try {
            // Short-circuiting means the validation lookup runs only for users who are neither
            // owner nor admin and only when comments are shared.
            if (!p.getOwnerId().equals(usr.getId()) &&
                    usr.getSystemRole() != User.SystemRole.SYSTEM_ADMIN &&
                    (!p.getCommentsSharedInd() || !PortfolioAuthUtil.portfolioAlreadyValidated(p.getId())))
                throw new SecurityAuthException("You do not have permission to access this portfolio's comments.");
        } catch (PersistenceException pe) {
            // A failure in the validation lookup is rethrown as unchecked.
            throw new RuntimeException(pe);
        }
    }

    public static void assertBookmarksEnabled() throws SecurityAuthException {
        if (!ContentSystemSettings.Tool.Bookmarks.isAvailable())
            throw new SecurityAuthException("Bookmarks are not available");
    }

    /**
     * Passes for the bookmark's owner or a system admin once bookmarks are available.
     */
    public static void assertCanAccessBookmark(Bookmark b) throws SecurityAuthException {
        assertBookmarksEnabled();
        ContextManager cm = ContextManagerFactory.getInstance();
        Context ctx = cm.getContext();
        User usr = ctx.getUser();
        if (!b.getUserId().equals(usr.getId()) && usr.getSystemRole() != User.SystemRole.SYSTEM_ADMIN)
            throw new SecurityAuthException("You do not have permission to access this bookmark.");
    }

    /**
     * There is no system-admin exemption here. When the tool is available and role authorization
     * is off, every user passes. An unavailable tool and a failed role test produce the same
     * message.
     */
    public static void assertCatalogEnabled() throws SecurityAuthException {
        if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalog.isAvailable()) {
            ContextManager cm = ContextManagerFactory.getInstance();
            Context ctx = cm.getContext();
            User usr = ctx.getUser();
            List<PortalRole> portalRoles = null;
            try {
                // Roles are loaded even when role authorization is off. Any failure is logged and
                // then rethrown as unchecked.
                portalRoles = ContextCachingLSLoader.loadPortalRolesByUserId(usr.getId());
            } catch (Exception l_ex) {
                LogServiceFactory.getInstance().logError("Exception occurred in SecurityAuthUtil.assertCatalogEnabled:", l_ex);
                throw new RuntimeException(l_ex);
            }
            if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalog.getAuthorizationByRole()) {
                if (!ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalog.getIsAuthorizedByAnyRole(portalRoles)) {
                    throw new SecurityAuthException("Learning Object Catalog is not available");
                }
            }
        } else {
            throw new SecurityAuthException("Learning Object Catalog is not available");
        }
    }

    /**
     * System admins pass whenever the management tool is available. Other users pass when role
     * authorization is off, or when one of their roles is authorized.
     */
    public static void assertCatalogManagement() throws SecurityAuthException {
        if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogManagement.isAvailable()) {
            ContextManager cm = ContextManagerFactory.getInstance();
            Context ctx = cm.getContext();
            User usr = ctx.getUser();
            List<PortalRole> portalRoles = null;
            try {
                portalRoles = ContextCachingLSLoader.loadPortalRolesByUserId(usr.getId());
            } catch (Exception l_ex) {
                LogServiceFactory.getInstance().logError("Exception occurred in SecurityAuthUtil.assertCatalogEnabled:", l_ex);
                throw new RuntimeException(l_ex);
            }
            if (usr.getSystemRole() != User.SystemRole.SYSTEM_ADMIN) { // system_admins are always approved
                if (!ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogManagement.getAuthorizationByRole()) {
                    // Do nothing - since auth isn't by role, everyone has access
                } else {  // Role required, check them..
                    if (!ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogManagement.getIsAuthorizedByAnyRole(portalRoles)) {
                        throw new SecurityAuthException("You do not have access to Learning Object Catalog Management");
                    }
                }
            }
        } else {
            throw new SecurityAuthException("You do not have access to Learning Object Catalog Management");
        }
    }

    /**
     * Follows the same pattern as assertCatalogEnabled but reads the catalog options settings.
     * System admins get no exemption.
     */
    public static void assertCatalogCanSubmit() throws SecurityAuthException {
        if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogOptions.isAvailable()) {
            ContextManager cm = ContextManagerFactory.getInstance();
            Context ctx = cm.getContext();
            User usr = ctx.getUser();
            List<PortalRole> portalRoles = null;
            try {
                portalRoles = ContextCachingLSLoader.loadPortalRolesByUserId(usr.getId());
            } catch (Exception l_ex) {
                LogServiceFactory.getInstance().logError("Exception occurred in SecurityAuthUtil.assertCatalogEnabled:", l_ex);
                throw new RuntimeException(l_ex);
            }
            if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogOptions.getAuthorizationByRole()) {
                if (!ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogOptions.getIsAuthorizedByAnyRole(portalRoles)) {
                    throw new SecurityAuthException("You do not have access to submit items into the Learning Object Catalog");
                }
            }
        } else {
            throw new SecurityAuthException("You do not have access to submit items into the Learning Object Catalog");
        }
    }

    /**
     * Grants access through either of two independent routes, as a catalog manager or as the
     * record's submitter. It denies only if both routes fail. Roles are loaded first, whatever the
     * settings.
     */
    public static void assertCatalogRecordManagement(LOItem record) throws SecurityAuthException {
        ContextManager cm = ContextManagerFactory.getInstance();
        Context ctx = cm.getContext();
        User usr = ctx.getUser();
        List<PortalRole> portalRoles = null;
        try {
            portalRoles = ContextCachingLSLoader.loadPortalRolesByUserId(usr.getId());
        } catch (Exception l_ex) {
            LogServiceFactory.getInstance().logError("Exception occurred in SecurityAuthUtil.assertCatalogEnabled:", l_ex);
            throw new RuntimeException(l_ex);
        }
        // Both flags start true, and each failed condition below clears one of them.
        boolean canManageViaLOAdmin = true;
        boolean canManageViaRecordOwner = true;

        // The manager route needs the management tool to be available. The user must then be a
        // system admin, or role authorization must be off, or one of the user's roles must be
        // authorized.
        if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogManagement.isAvailable()) { // Must be a catalog manager
            if (usr.getSystemRole() != User.SystemRole.SYSTEM_ADMIN) {
                if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogManagement.getAuthorizationByRole() &&
                        !ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogManagement.getIsAuthorizedByAnyRole(portalRoles)) {
                    canManageViaLOAdmin = false;
                }
            }
        } else {
            canManageViaLOAdmin = false;
        }

        // The owner route needs the options tool to be available. It also needs a passing role
        // test, when role authorization is on, and the record's submitter id must equal the user
        // id.
        if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogOptions.isAvailable()) //  May be the record owner
        {
            if (ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogOptions.getAuthorizationByRole()) {
                if (!ContentSystemSettings.RoleAuthorizedTool.LearningObjectCatalogOptions.getIsAuthorizedByAnyRole(portalRoles)) {
                    canManageViaRecordOwner = false;
                }
            }
            if (!record.getSubmitterId().equals(usr.getId())) {
                canManageViaRecordOwner = false;
            }
        } else {
            canManageViaRecordOwner = false;
        }

        // Example: a non-admin submitter, with the options tool available and role authorization
        // off but the management tool unavailable, is allowed through the owner route.
        if (!(canManageViaRecordOwner || canManageViaLOAdmin)) {
            throw new SecurityAuthException("You do not have access to manage this record.");
        }
    }

    /**
     * The constructors are private, so outside code cannot create this exception. The enclosing
     * class can still create it, because Java lets an outer class reach its nested class's private
     * members.
     */
    public static class SecurityAuthException extends BbSecurityException {
        private SecurityAuthException(String msg) {
            super(msg);
        }

        private SecurityAuthException(String msg, HttpServletRequest req) {
            super(msg, req);
        }

        /**
         * Picks the constructor by whether a request was supplied. It always throws, which
         * assertCanManagePortfolios relies on to stop after a denial.
         */
        private static void throwException(String msg, HttpServletRequest req) throws SecurityAuthException {
            if (req == null)
                throw new SecurityAuthException(msg);
            else
                throw new SecurityAuthException(msg, req);
        }
    }
}
