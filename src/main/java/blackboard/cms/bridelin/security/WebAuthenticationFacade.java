/*
 * Resolves the Blackboard User behind a web request, choosing between two paths depending on
 * whether the provider manager reports legacy auth. The newer path reads Basic credentials and
 * validates them through AuthenticationManager. The legacy path first tries the installed
 * username/password module directly. If that yields no user, it wraps the request with a one-time
 * challenge and lets HttpAuthManager validate the session. The newer path signals failure with
 * null; the legacy fallback throws AuthenticationException instead.
 */
package blackboard.cms.bridelin.security;

import blackboard.data.user.User;
import blackboard.platform.authentication.AuthenticationManager;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.authentication.ValidationStatus;
import blackboard.platform.authentication.ValidationSummary;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.authentication.BbAuthenticationFailedException;
import blackboard.platform.security.authentication.HttpAuthConfig;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.platform.security.authentication.HttpAuthModule;
import blackboard.platform.security.authentication.IUserPassAuthModule;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.util.api.BasicAuthenticator;
import com.bridelin.util.api.UserAuthInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * Authenticates requests coming from the web
 *
 */
public class WebAuthenticationFacade
{
	public User getUserAuthentication(HttpServletRequest req)
		throws AuthenticationException
	{
		AuthenticationProviderManagerEx apm =
			(AuthenticationProviderManagerEx) AuthenticationProviderManagerEx.Factory.getInstance();
		if (apm.isUsingLegacyAuth())
		{
			return getUserAuthenticationLegacy(req);
		}
		else
		{
			return getUserAuthenticationNew(req);
		}
	}
	
	/**
	 * A user comes back only when Basic credentials are present and validation reports Success
	 * with a non-null user; a missing header, any other status, or a BridelinException all end in
	 * null.
	 */
	private User getUserAuthenticationNew(HttpServletRequest req)
	{
		try
		{
			UserAuthInfo authInfo = getBasicAuthenticator().getAuthInfo(req);
			if (authInfo != null)
			{
				AuthenticationManager am = (AuthenticationManager)
					AuthenticationManager.Factory.getInstance();
				ValidationSummary authSummary =
					am.validateUser(authInfo.getUserName(), authInfo.getPassword(), req);
				if (authSummary.getStatus() == ValidationStatus.Success &&
						authSummary.getUser() != null)
				{
					return authSummary.getUser();
				}
			}
		}
		catch (BridelinException e)
		{
		}
		return null;
	}
	
	/**
	 * Protected factory so a subclass can supply its own authenticator; each call builds a fresh
	 * instance.
	 */
	protected BasicAuthenticator getBasicAuthenticator()
	{
		return new BasicAuthenticator();
	}
	
	private User getUserAuthenticationLegacy(HttpServletRequest req)
    	throws com.bridelin.security.api.AuthenticationException
    {
    	com.bridelin.util.api.UserAuthInfo authInfo = null;

    	try
    	{
    		authInfo = getBasicAuthenticator().getAuthInfo(req);
    		// Only an IUserPassAuthModule can check a raw username and password. For any other
    		// installed module, or when no Basic credentials are present, control goes straight to
    		// the session fallback below.
    		HttpAuthModule module = HttpAuthConfig.getModule(HttpAuthConfig.getInstalledAuthType());
    		if (authInfo != null && (module instanceof IUserPassAuthModule))
    		{
    			IUserPassAuthModule m = (IUserPassAuthModule) module;
    			User user = m.getUserFromUsernamePassword(authInfo.getUserName(), authInfo.getPassword());
    			// A null user does not end the method. It falls through to the HttpAuthManager
    			// path, as does any exception other than BbAuthenticationFailedException.
    			if (user != null)
    			{
    				return user;
    			}
    		}
    	}
    	catch (BbAuthenticationFailedException afe)
    	{
    		// No auth object, but username/password entered was invalid. Do not
    		// try other methods of authentication. Just return null.
    		return null;
    	}
    	catch (Exception e)
    	{
    	}

    	// The wrapper answers getParameter with a synthetic login form (action, user_id, encoded
    	// passwords) in place of the real request's parameters.
    	WebAuthenticationHttpServletRequest webReq = new WebAuthenticationHttpServletRequest(req);
    	HttpAuthManager authMgr = new HttpAuthManager(webReq, null);
    	
    	String challenge = authMgr.generateChallenge();
    	// The token must be set before validateSession, because setting it computes the encoded_pw
    	// values from the challenge; an empty challenge makes the wrapper fall back to
    	// Base64-encoded passwords.
    	webReq.setOneTimeToken(challenge);
    	if (StringUtil.notEmpty(challenge))
    	{
    		ContextManagerFactory.getInstance().getContext().setAttribute("bb.challenge.token", challenge);
    	}
    	
    	if (!authMgr.validateSession())
    	{
    		String msg = "Cannot validate session";
    		// user_id is the username the wrapper extracted, and is null if it found none.
    		throw new com.bridelin.security.api.AuthenticationException(msg, webReq.getParameter("user_id"));
    	}
    	return authMgr.getAuthenticationAccount();
    }
}
