package blackboard.cms.bridelin.impl;

import blackboard.cms.bridelin.security.WebAuthenticationFacade;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.SessionCookieUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.NullSession;
import blackboard.util.RequestUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManagerBase;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.security.api.BridelinServletContext;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * BlackboardSessionMgr converts between Blackboard sessions and the current
 * Bridelin user.
 *
 */
public class BlackboardSessionMgr extends SessionManagerBase
{
    /**
     * Converts from authentication to user
     *
     * @param req
     *            HttpServletRequest
     * @return
     * @throws AuthenticationException
     * @throws WFSSecurityException
     *
     * @see com.bridelin.security.api.SessionManagerBase#getUserFromAuthentication(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public UserBase getUserFromAuthentication(final HttpServletRequest req) throws AuthenticationException,
                    WFSSecurityException
    {
        // Any failure other than AuthenticationException is wrapped in WFSSecurityException, so
        // callers only ever see these two exception types.
        try
        {
            ContextManager cm = ContextManagerFactory.getInstance();

            Context ctx = cm.getContext();

            User user = ctx.getUser();

            /*
             * The portfolio needs a specialized user: the PortfolioUser.
             * Only when it is set is it active.
             */
            String tid = ctx.getRequestParameter("tid");

            // A portfolio pass in the "tid" parameter wins over any logged-in user, so it is
            // checked before the context user is looked at.
            if (RequestUtil.isNotNull(tid) && (PortfolioAuthUtil.isPortfolioPassUser(tid)))
            {
                return PortfolioUser.buildPortfolioUser();
            }

            // guest access
            if (user == null || user.isGuest())
            {
                // check for a stored credential
                WebAuthenticationFacade authFacade = new WebAuthenticationFacade();
                // The stored credential is consulted only for a missing or guest context user; a
                // null result keeps the guest or null user as it was.
                User wamUser = authFacade.getUserAuthentication(req);
                if (wamUser != null)
                {
                    user = wamUser;
                }
            }

            // if still a null user, return null
            if (user == null)
            {
                LogServiceFactory.getInstance().logDebug("BlackboardSessionMgr:getUserFromAuthentication - null user");
                // Reached only when there is no context user and no stored credential either.
                return null;
            }

            // guest user
            if (user.isGuest())
            {
                // determine if there is a publicly available portfolio to use
                Set<String> portPkStrings = PortfolioAuthUtil.retrieveValidatedPortfolios();
                // A guest with at least one validated portfolio becomes the portfolio user;
                // otherwise the unauthenticated principal is used.
                if (portPkStrings.isEmpty())
                {
                    // no portfolio - unauthenticated access
                    return PrincipalManager.getBridelinCorePrincipalManagerImpl().getUnauthenticatedPrincipal();
                }
                else
                {
                    // portfolio access
                    return PortfolioUser.buildPortfolioUser();
                }
            }

            // Only a non-guest user reaches this point.
            return BlackboardUser.buildBlackboardUser(user);
        }
        catch(Exception e)
        {
            if (e instanceof AuthenticationException)
            {
                // this MUST be peeled out of the stack and passed all the way up
                throw (AuthenticationException) e;
            }
            throw new WFSSecurityException("BlackboardSessionMgr.getUserFromAuthentication()", e);
        }
    }

    /**
     * Does nothing.
     *
     * @param sessionID
     *            String
     * @param req
     *            HttpServeletRequest
     */
    @Override
    public void deleteSession(String sessionID, HttpServletRequest req)
    {
        // Do nothing
    }

    /**
     * Returns the current SessionID for the request or null if no valid session
     * can be determined.
     *
     * @param req
     *            HttpServletRequest
     * @return String
     */
    @Override
    public String getSessionID(HttpServletRequest req)
    {
    	String sessionId = null;

    	// Get the Blackboard session
    	BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(req);

        // Null covers an unauthenticated session, the guest session and a missing guest record; a
        // PersistenceException is logged and also yields null because sessionId is still unset.
        try
        {
        	// No authenticated session, return null.
        	if (!session.isAuthenticated())
        	{
        		return null;
        	}

        	// Guest session, return null
	        Id guestId = UserDbLoader.Default.getInstance().loadGuestUser().getId();
	        // The guest user is loaded on every call so that its Id can be compared with the
	        // session's user.
	        if (session.getUserId().equals(guestId))
	        {
	        	return null;
	        }

	        // Blackboard session, return the session cookie
	        sessionId = SessionCookieUtil.getSessionId(req, session);
        }
        catch (KeyNotFoundException e)
        {
        	return null;
        }
        catch (PersistenceException e)
        {
            LogServiceFactory.getInstance().logError("Exception occurred while getting session id", e);
        }

        return sessionId;
    }

    /**
     * Adds the Blackboard session cookie to the response.
     *
     * @param req
     *            HttpServletRequest
     * @param res
     *            HttpServletResponse
     * @param sessionID
     *            String
     */
    @Override
    public void addSessionToResponse(HttpServletRequest req, HttpServletResponse res, String sessionID)
    {
        // The sessionID argument is ignored; the cookie reflects the request's current session.
        SessionCookieUtil.addSessionCookie(req, res);
    }

    /**
     * Does nothing.
     *
     * @param req
     *            HttpServletRequest
     * @param res
     *            HttpServletResponse
     */
    @Override
    public void removeSessionFromResponse(HttpServletRequest req, HttpServletResponse res)
    {
        // do nothing
    }

    /**
     * Return the session ID required to authenticate the user. Always returns null.
     *
     * @param userBase
     *            UserBase
     * @return String
     *
     * @see com.bridelin.security.api.SessionManagerBase#findValidSession(com.bridelin.security.api.UserBase)
     */
    @Override
    public String findValidSession(UserBase userBase)
    {
        // No existing session is ever reused for a user.
        return null;
    }

    /**
     * Return a valid session ID for this user. This method should return NULL
     * if the session cannot be created at this time.
     *
     * @param userBase
     *            UserBase
     * @param req
     *            HttpServletRequest
     * @return String
     * @throws WFSSecurityException
     *
     * @see com.bridelin.security.api.SessionManagerBase#createSession(com.bridelin.security.api.UserBase,
     *      javax.servlet.http.HttpServletRequest)
     */
    @Override
    public String createSession(UserBase userBase, HttpServletRequest req) throws WFSSecurityException
    {
      BbSession session = null;
      BbSessionManagerServiceEx sessionMgr = BbSessionManagerServiceExFactory.getInstance();
      /*
       * No sessions are created for the Mac OS X WebDAV client.
       */
      String appleWebdavPattern =  "^WebDAVFS.*Darwin.*$";
      // The macOS WebDAV client, whose User-Agent starts with "WebDAVFS" and contains "Darwin",
      // gets no session; a missing header counts as some other client.
      String userAgent = req.getHeader("User-Agent");
      boolean isAppleWebdavClient = userAgent != null && userAgent.matches(appleWebdavPattern);

      // Get the Blackboard session
      if (isAppleWebdavClient)
      {
        return null;
      }
      else 
      {
        // Every other client gets a session, and its cookie id is returned even when no user is
        // authenticated on it.
        session = sessionMgr.safeGetSession(req, null); 
        User user = null;
        if(userBase instanceof BlackboardUser)
        {
          // If BlackboardUser, authenticate the session for the user
          user = ((BlackboardUser) userBase).getUser();
        }

        // Only a BlackboardUser whose Id is valid authenticates the session; any other UserBase,
        // such as a portfolio user, leaves the session as it was.
        if (user != null && Id.isValid(user.getId()))
        {
          // only authenticate session for valid user
          sessionMgr.authenticateSession(user, session);
        }
      }
      // Return the session id
      return SessionCookieUtil.getSessionId(req, session);
    }

    /**
     * Loads the user of the request's authenticated session; sessionID is not used. Returns null
     * for an unauthenticated session or a missing user, and also after a storage error, which is
     * logged.
     */
    @Override
    @SuppressWarnings("deprecation")
    public UserBase getUserFromSession(String sessionID, HttpServletRequest req)
        throws BridelinException
    {
        BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(req);

        User user = null;
        try
        {
            if (session.isAuthenticated())
            {
                user = UserDbLoader.Default.getInstance().loadById(session.getUserId());
            }
        }
        // user not found, null is returned below
        catch (KeyNotFoundException e) {}
        catch (PersistenceException e)
        {
            // something has gone wrong with the storage so we
            // log it for future reference.
            LogServiceFactory.getInstance().logError("Exception occurred while getting user from session", e);
        }

        // Use the loaded user
        if (user != null)
        {
            return BlackboardUser.buildBlackboardUser(user);
        }

        return null;
    }

    /**
     * Generate the HTTP login response (setting the basic authentication header)
     * and return the 401 response code.
     *
     * @param context
     *            BridelinServletContext
     * @return int
     *
     * @throws WFSSecurityException
     *             if the context is null
     */
    public int generateHttpLoginResponse(BridelinServletContext context) throws WFSSecurityException
    {
        // A null context throws before any header is written.
        if (context == null)
        {
            final String msg = "BlackboardSessionMgr.generateHttpLoginResponse() - Context is null";
            throw new WFSSecurityException(msg);
        }

        HttpServletRequest req = context.getHttpServletRequest();
        HttpServletResponse res = context.getHttpServletResponse();

        // add the basic authentication header and throw a 401 error
        res.setHeader("WWW-Authenticate", this.getBasicAuthHeaderValue(req.getServerName()));
        // The 401 is both set on the response and returned to the caller.
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        return HttpServletResponse.SC_UNAUTHORIZED;
    }

    /**
     * Creates a session and adds it to the response when a ticket is used and
     * there is no current Blackboard session.
     *
     * @param req
     * @param res
     * @param user
     */
    public static void createAndAddSessionToResponseForTicket(HttpServletRequest req, HttpServletResponse res,
                    UserBase user) throws WFSSecurityException
    {
        // Only ticket users get a session here, and only when the request has none yet
        // (NullSession), so an existing session is never replaced.
        if (Ticket.isUsingTicket(user))
        {
            // get the current Blackboard session
            BbSessionManagerService sessionMgr = BbSessionManagerServiceFactory.getInstance();
            BbSession session = sessionMgr.getSession(req);

            // Pass along the session to portal
            if (session instanceof NullSession)
            {
                // A fresh instance is needed because this method is static.
                BlackboardSessionMgr bbSessionMgr = new BlackboardSessionMgr();

                String sessionId = bbSessionMgr.createSession(user, req);
                bbSessionMgr.addSessionToResponse(req, res, sessionId);
            }
        }
    }

    /**
     * Returns the Basic Authentication header value.
     *
     * @param realm
     *            String
     * @return String
     */
    private String getBasicAuthHeaderValue(String realm)
    {
        // The realm is the request's server name: server "host1" gives BASIC realm="host1".
        return "BASIC realm=\"" + realm + "\"";
    }


}
