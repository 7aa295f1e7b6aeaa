/*
 * Wraps an HTTP request so that getParameter answers only from an internal map, presenting a
 * synthetic login form to Blackboard's login handling. Credentials come from the Basic
 * Authorization header, else from configurable request parameters, else from the guest user. The
 * constructor fills action and user_id; setOneTimeToken must be called afterwards to add the
 * encoded password parameters, since they depend on the token.
 */
package blackboard.cms.bridelin.security;

import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.Base64Codec;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.util.api.BasicAuthenticator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.util.api.UserAuthInfo;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps the original HTTP request allowing us to use bb auth.
 *
 */
public class WebAuthenticationHttpServletRequest extends HttpServletRequestWrapper
{
	/**
	 * Sole source for getParameter; keys used are action, user_id, one_time_token, encoded_pw and
	 * encoded_pw_unicode.
	 */
	private final Map<String, String> _paramMap = new HashMap<String, String>();
	private AuthInfo _authInfo;
	
	public WebAuthenticationHttpServletRequest(HttpServletRequest request)
	{
		super(request);
		_paramMap.put("action", "login");
		
		try
		{
			// Passes the wrapper itself; only getParameter is overridden, so other request reads
			// reach the original request.
			_authInfo = BasicAuthInfo.getHeaderBasicAuthInfo(this);
			if (_authInfo == null)
			{
				_authInfo = BridelinAuthInfo.getBridelinAuthInfo(request);
			}
			// If both sources return null, this call throws, the catch below logs it, and user_id
			// stays unset.
			_paramMap.put("user_id", _authInfo.getUsername());
		}
		catch (Throwable t)
		{
			LogServiceFactory.getInstance().logDebug("could not init web auth parameters", t);
			ExceptionUtil.checkForThreadDeath(t);
		}
	}
	
	private void initAuthParameters()
	{
		// With no credentials or an empty password, no encoded password parameters are added.
		String password = _authInfo == null ? "" : _authInfo.getPassword();
		if (StringUtil.isEmpty(password))
		{
			return;
		}
		
		String token = _paramMap.get("one_time_token");
		if (StringUtil.notEmpty(token))
		{
			// With a token, each value is hash(hash(password) + token), computed once with
			// ISO-8859-1 and once with the default encoding.
			String pwd = SecurityUtil.getHashValue(password, "ISO-8859-1");
			pwd = SecurityUtil.getHashValue(pwd + token, "ISO-8859-1");
			_paramMap.put("encoded_pw", pwd);
			
			pwd = SecurityUtil.getHashValue(password);
			pwd = SecurityUtil.getHashValue(pwd + token);
			_paramMap.put("encoded_pw_unicode", pwd);
		}
		else
		{
			// Without a token the password is only Base64-encoded, again in both encodings.
			_paramMap.put("encoded_pw", Base64Codec.encode(password, "ISO-8859-1"));
			_paramMap.put("encoded_pw_unicode", Base64Codec.encode(password));			
		}
	}

	/**
	 * Any name not in the map returns null, including every parameter of the wrapped request.
	 */
	@Override
	public String getParameter(String name)
	{
		return _paramMap.get(name);
	}

	/**
	 * An empty or null token removes any previous token, so the recomputed encoded passwords
	 * switch to the Base64 form.
	 */
	public void setOneTimeToken(String token)
	{
		if (StringUtil.notEmpty(token))
		{
			_paramMap.put("one_time_token", token);
		}
		else
		{
			_paramMap.remove("one_time_token");
		}
		initAuthParameters();
	}
	
	/**
	 * Falls back to XY_username when the context parameter parameter_user_name is absent;
	 * getPasswordParamName follows the same pattern.
	 */
	public static String getUserNameParamName(ServletContextConfigData servletContextConfig)
	{
		String result = servletContextConfig.getContextParamValue("parameter_user_name");
		return result != null ? result : "XY_username";
	}
	
	public static String getPasswordParamName(ServletContextConfigData servletContextConfig)
	{
		String result = servletContextConfig.getContextParamValue("parameter_password");
		return result != null ? result : "XY_password";
	}
	
	/**
	 * Plain username/password pair; the subclasses differ only in the factory that builds them.
	 */
	private static class AuthInfo
	{
		private String _username = null;
		private String _password = null;
		
		private AuthInfo(String username, String password)
		{
			_username = username;
			_password = password;
		}
		
		public String getUsername()
		{
			return _username;
		}
		
		public String getPassword()
		{
			return _password;
		}
	}
	
	private static class BasicAuthInfo extends AuthInfo
	{
		private BasicAuthInfo(String username, String password)
		{
			super(username, password);
		}
		
		/**
		 * Returns null when BasicAuthenticator finds no credentials on the request.
		 */
		private static BasicAuthInfo getHeaderBasicAuthInfo(HttpServletRequest req) throws Exception
		{
			BasicAuthenticator basicAuth = new BasicAuthenticator();
			UserAuthInfo info = basicAuth.getAuthInfo(req);
			if (info != null)
			{
				return new BasicAuthInfo(info.getUserName(), info.getPassword());
			}
			return null;
		}
	}
	
	private static class BridelinAuthInfo extends AuthInfo
	{
		private BridelinAuthInfo(String username, String password)
		{
			super(username, password);
		}
		
		private static AuthInfo getBridelinAuthInfo(HttpServletRequest req)
		{
			ServletContextConfigData config = ServletContextConfigData.getServletContextConfig(req);
			String username = ServletUtil.getStringParameter(req,
					getUserNameParamName(config), null);
			String password = ServletUtil.getStringParameter(req,
					getPasswordParamName(config), null);
			// The guest fallback applies only when both parameters are missing; if only one is
			// given, the other stays null.
			if (username == null && password == null)
			{
				try
				{
					User guest = UserDbLoader.Default.getInstance().loadGuestUser();
					username = guest.getUserName();
					password = guest.getPassword();
				}
				catch (Exception e)
				{	
					LogServiceFactory.getInstance().logDebug("Could not load guest user", e);
				}
			}
			UserAuthInfo info = UserAuthInfo.getUserNameAuthInfo(username, password, null);
			// If loading the guest fails, username stays null and null is returned here.
			if (username != null)
			{
				return new BridelinAuthInfo(info.getUserName(), info.getPassword());
			}
			return null;
		}
	}
}
