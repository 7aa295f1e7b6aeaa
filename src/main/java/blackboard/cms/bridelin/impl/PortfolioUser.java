package blackboard.cms.bridelin.impl;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.api.webApplication.WebApplicationModule;
import com.bridelin.util.api.ServletUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * PortfolioUser is used on unauthenticated requests for a portfolio principal.
 * It is not stored in the database but dynamically reflects the groups 
 * this individual can access, by virtue of the portfolios validated in their session.
 *
 */
public class PortfolioUser
	extends UserBase
{
	/**
	 * This is the Principal ID of the portfolio user
	 */
	public static final String PORTFOLIO_USER_PRINCIPAL_ID = "UP:portfolio";
	
	///////////////////////////////////////////////////////////////////////////
	// Initialization Data

	private static final String INIT_EMAIL_ADDRESS = "nowhere@null.com";
	private static final String INIT_HOME_DIRECTORY = "/";
	
	
	/**
	 * The User ID to use for our web-delivered content.
	 */
	private static final String INIT_USER_ID = "_PoRtFoLioUsEr";

	/**
	 * Our user's display name
	 */
	private static final String INIT_USER_DISPLAY_NAME = "Anonymous Portfolio User";

	private final boolean _hasBeenSetup = false;
	
	public static UserBase buildPortfolioUser ()	  {
		return  new PortfolioUser();
	}

	public PortfolioUser()
	{

		// Every instance has the same principal ID, user ID and home "/", so all unauthenticated
		// portfolio requests share one identity. Only getGroupMembership differs per session. The
		// virtual server is looked up twice, and each lookup reads configuration again.
		super(PORTFOLIO_USER_PRINCIPAL_ID,
				INIT_USER_ID,
				INIT_USER_DISPLAY_NAME,
				BridelinData.getVirtualServer().getName(),
				BridelinData.getVirtualServer(),
				INIT_HOME_DIRECTORY,
				Parameters.getDefaultLanguage(),
				Integer.valueOf(3),
				Parameters.getDefaultTimezone(),                    
				INIT_EMAIL_ADDRESS,
				"",
				ServletUtil.getGMT(),
				ServletUtil.getGMT(),
				new byte[0]);
	}

	/**
	 * Gets the array of groups that this portfolio user belongs to.
	 * It checks per session what groups this person is in.
	 *
	 * @return A string array of group Principal IDs that this user belongs to.
	 */
	@Override
	public String[] getGroupMembership() throws BridelinException
	{
		// Groups are read from the session on every call, so the result can change between
		// requests. It is an empty array when nothing is validated or there is no session. A
		// validated id X becomes "G:PG:X". Any failure, including a rejected id, is rethrown as
		// PlugInException.
		try{

			//	retrieve current list of 
			//	valid portfolio ids
			Set<String> set =  PortfolioAuthUtil.retrieveValidatedPortfolios();
			String[] pids = new String[set.size()];

			Iterator<String> itr = set.iterator();
			int i=0;

			while(itr.hasNext()) {
				pids[i] = PortfolioGroup.toBridelinGroupPrincipalID(itr.next());
				i++;
			}
			
			return pids;

		}catch(Exception e){
			throw new PlugInException(e.getMessage(),e);
		}
	}

	@Override
	public String getHomeDirectoryName() throws BridelinException
	{
		this.internalSetup();
		return super.getHomeDirectoryName();
	}

	public String getPrincipalURL(BridelinServletContext p_context) throws BridelinException
	{
		ContextConfigData l_config = p_context.getContextConfigData();
		WebApplicationModule l_app =
			WebApplicationManager.getWebApplicationModuleFromContextConfig(l_config);
		// The URL is the common host followed by the HTTP-safe form of prefix/bb/users-segment/ID.
		// Only the path part goes through string2HttpSafe, not the host.
		String l_url =
			ServletUtil.getCommonHost(null,p_context) +
			ServletUtil.string2HttpSafe(l_app.getPrincipalServletOutPrefix() +
					"/" + "bb" +
					"/" + BlackboardPrincipalMgr.getUsersURLSegment() +
					"/" +	getID());
		return l_url;
	}

	protected String getDefaultPrincipalManagerImplClassName()
	{
		// Principal lookups for this user default to BlackboardPrincipalMgr.
		return BlackboardPrincipalMgr.class.getName();
	}

	///////////////////////////////////////////////////////////////////////////
	// Additional Internal Methods

	private void internalSetup()	{
	
		
	}
}
