package blackboard.cms.bridelin.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import com.bridelin.common.api.PlugInException;
import com.bridelin.security.api.Principal;

/**
 * PortfolioGroup is a Bridelin 'Principal' (Group) backed by a Blackboard portfolio.
 *
 */
public class PortfolioGroup extends BaseGroup
{
	/**
	 * Prefix for the portfolio group principal ID
	 */
	public static final String PRINCIPAL_ID_PREFIX = "G:PG:";

	/**
	 * Our portfolio object
	 */
	private final Portfolio  _portfolio;

	/**
	 * Constructs the group with the specified portfolio object.
	 *
	 * @param portfolio
	 */
	public PortfolioGroup(Portfolio portfolio)
	{
		_portfolio         = portfolio;
	}

	/**
	 * Get the underlying Blackboard portfolio group object
	 *
	 * @return
	 */
	public Portfolio getPortfolio()
	{
		return _portfolio;
	}

	/**
	 * Get the unique identifier for this group.
	 *
	 * @return The identifier.
	 */
	@Override
	public String getIdentifier()
	{
		// This uses getExternalString, while getPrincipalID uses toExternalString.
		return _portfolio.getId().getExternalString();
	}
	/**
	 * Retrieves the description or brief overview of the portfolio group.  
	 * This includes a description of the group.  This method is a simple 
	 * JavaBeans accessor method and should not throw any exceptions.
	 * The returned string does not need to be HTML encoded.
	 *
	 * @return The description of the group.
	 */
	@Override
	public String getDisplayTitle()
	{
		return _portfolio.getDescription();
	}

	/**
	 * Retrieves the unique principal ID for this portfolio group.  
	 * The ID must uniquely identify this portfolio group among 
	 * all user groups in the system.  This method is a simple JavaBeans 
	 * accessor method and should not throw any exceptions.
	 *
	 * @return The principal ID of the portfolio group.
	 */
	@Override
	public String getPrincipalID()
	{
		// A portfolio whose id has external string X gives "G:PG:X";
		// bridelinGroupPrincipalIDToPortfolioId reverses this.
		return PRINCIPAL_ID_PREFIX + _portfolio.getId().toExternalString();
	}


	/**
	 * Retrieves the user visible display name of the portfolio group.  
	 * This method is a simple JavaBeans accessor method and should not throw any exceptions.
	 * <p>
	 * The string returned should not be HTML encoded.
	 *
	 * @return The user visible display name of the group.
	 */
	@Override
	public String getDisplayName()
	{
		return _portfolio.getTitle();
	}
	

	/**
	 * Retrieves the ID for the portfolio group object.
	 * This method is a simple JavaBeans accessor method and should not 
	 * throw any exceptions.
	 * <p>
	 * The string returned should not be HTML encoded.
	 *
	 * @return The ID of the group.
	 */
	@Override
	public String getID()
	{
		// Returns the title, the same value as getDisplayName.
		return _portfolio.getTitle();
	}

	/**
	 * Retrieves an array of all <code>Principal</code> objects that are members
	 * of this portfolio group. Always returns <code>null</code>.
	 * This method should not throw any exceptions.
	 *
	 * @return The array of users and groups that are members of this group.
	 */
	@Override
	public Principal[] getMembers()
	{
		return null;
	}


	/** 
	 * Retrieves a translated version of the user visible display name.
	 * This method is a simple JavaBeans accessor method and should 
	 * not throw any exceptions.
	 */
	@Override
	public String getTranslatedDisplayName(String languageCode)
	{
		return _portfolio.getTitle();
	}




	/**
	 * This will take a portfolio group principal ID (prefixed with PRINCIPAL_ID_PREFIX) and find the 
	 * corresponding group by parsing the string and loading the portfolio with that Id.
	 * 
	 * @param principalID
	 * @return the group, or null if it cannot be found
	 */
	protected static PortfolioGroup findPortfolioGroup(String principalID) throws PlugInException
	{
		// Returns null for an id the Id factory rejects, a missing portfolio or a number format
		// error. A PlugInException passes through unchanged. Any other exception, including one
		// from a null or shorter-than-prefix principalID, is wrapped in a new PlugInException.
		PortfolioGroup  group         = null;

	
			//	break-up portfolio id and find group
			//---------------------------------------------------
			try
			{
				//	get portfolioId passed from group code and convert to Id object (required by mgr)
				//-----------------------------------------------------------------------------------
				Id id = bridelinGroupPrincipalIDToPortfolioId(principalID);
				if (id == null) return null;

				
				//	load from db via persistence framework
				//----------------------------------------
				Portfolio portfolio = PortfolioManager.loadById(id);
				
				// buildPortfolioGroup returns null when the load gives null, so group may still be
				// null here.
				group = buildPortfolioGroup(portfolio);

			}
			catch(KeyNotFoundException l_ex)
			{
				//this should happen if the principalID passed in is a valid format but
				//refers to a group that does not exist. make this less verbose
				return null;
			}
			catch(NumberFormatException e) 
			{
				return null;

			}
			catch (Exception ex)
			{
				//Exception occurred.  Need to see what type and decide our course of action.
				//
				if (ex instanceof PlugInException)
				{
					throw (PlugInException) ex;
				}
				else
				{
					//Some problem we don't know what to do with.  Bundle up in PlugIn Exception and return.
					//
					String msg = "Error trying to determine portfolio group";

					throw new PlugInException(msg, ex);
				}
			}

		return group;
	}




	public static PortfolioGroup buildPortfolioGroup(Portfolio portfolio)
	{
		if(portfolio == null) return null;
		PortfolioGroup group = new PortfolioGroup(portfolio);

		return group;
	}

	/**
	 * converts the user portfolio Id string to a new Id object (uses DATA_TYPE specified to instantiate)
	 */
	public static Id bridelinGroupPrincipalIDToPortfolioId(String principalID) 
	{
		// The prefix is stripped by length without checking that it is present. Callers must pass
		// an id starting with "G:PG:", or the wrong characters are removed.
		String strId = principalID.substring(PRINCIPAL_ID_PREFIX.length());

		try {
			// An id the Id factory rejects gives null rather than an exception.
			Id id = Id.generateId(Portfolio.DATA_TYPE, strId);
			return id;
		} catch (PersistenceException e) {
			//	not a valid portfolio id
			return null;
		}
	}

	public static String toBridelinGroupPrincipalID(Id id)
	{
		return PRINCIPAL_ID_PREFIX
		+ id.toExternalString();
	}

	/**
	 * this helper method returns a
	 * bridelin group principal Id for a portfolio record 
	 * given an external string version of the Id
	 */
	public static String toBridelinGroupPrincipalID(String idExtString)
	{
		Id id;
		try {
			// Unlike bridelinGroupPrincipalIDToPortfolioId, a rejected id here throws
			// PersistenceRuntimeException. The string is rebuilt through Id, so the result carries
			// the Id's own external form.
			id = Id.generateId(Portfolio.DATA_TYPE, idExtString);
		} catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
		return PRINCIPAL_ID_PREFIX
		+ id.getExternalString();
	}

	@Override
	public String getPrincipalPrefix() {
		return PRINCIPAL_ID_PREFIX;
	}
	
	
}
