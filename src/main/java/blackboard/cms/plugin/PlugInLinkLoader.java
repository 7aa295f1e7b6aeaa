package blackboard.cms.plugin;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;

import java.util.Collection;

/**
 * The PlugInLinkLoader provides helper methods to load links contributed by plug-ins for the CMS tools. Full set
 * of <i>family</i> values are:
 * 
 * <ul>
 *   <li> <b>cs_action</b> - Links for additional action items on a content.
 *   <li> <b>cs_tools</b> - Links for additional tools for the CMS tab.
 *   <li> <b>cs_modify_file</b> - Links for additional tools for content.
 *   <li> <b>cs_modify_folder</b> - Links for additional tools for folder.
 *   <li> <b>cs_manage_portfolio</b> - Links for additioal items on portfolio management page.
 *   <li> <b>cs_my_portfolios</b> - Links for additional buttons on the "My Portfolio" page.
 * </ul>
 */
public class PlugInLinkLoader {
	/**
	 * These family strings are the keys handed to loadByFamily. A typo or rename here silently
	 * returns no links for that family rather than failing.
	 */
	private static final String ACTION_FAMILY = "cs_action";
	private static final String TOOL_FAMILY = "cs_tools";
	private static final String MODIFY_FILE_FAMILY = "cs_modify_file";
	private static final String MODIFY_FOLDER_FAMILY = "cs_modify_folder";
	private static final String MANAGE_PORTFOLIO_FAMILY = "cs_manage_portfolio";
	/**
	 * Each family listed in the class comment has exactly one constant and one getter. A new
	 * family needs both, or its links are never loaded.
	 */
	private static final String MY_PORTFOLIOS_FAMILY = "cs_my_portfolios";
	
	/**
	 * Loads action links.
	 * 
	 * @return Collection of NavigationItems.
	 * @throws PersistenceException Thrown if any error occurs.
	 */
	public static Collection<NavigationItem> getActions() throws PersistenceException{
		// Every getter does a fresh load through the shared loader instance and caches nothing.
		// Callers that reuse the list should keep the returned collection.
		return NavigationItemDbLoader.Default.getInstance().loadByFamily(ACTION_FAMILY);
	}

	/**
	 * Loads tool links.
	 * 
	 * @return Collection of NavigationItems.
	 * @throws PersistenceException Thrown if any error occurs.
	 */
	public static Collection<NavigationItem> getTools() throws PersistenceException{
		return NavigationItemDbLoader.Default.getInstance().loadByFamily(TOOL_FAMILY);
	}

	/**
	 * Loads modify file links.
	 * 
	 * @return Collection of NavigationItems.
	 * @throws PersistenceException Thrown if any error occurs.
	 */
	public static Collection<NavigationItem> getModifyFileLinks() throws PersistenceException{
		return NavigationItemDbLoader.Default.getInstance().loadByFamily(MODIFY_FILE_FAMILY);
	}
	
	/**
	 * Loads modify folder links. 
	 * 
	 * @return Collection of NavigationItems.
	 * @throws PersistenceException Thrown if any error occurs.
	 */
	public static Collection<NavigationItem> getModifyFolderLinks() throws PersistenceException{
		return NavigationItemDbLoader.Default.getInstance().loadByFamily(MODIFY_FOLDER_FAMILY);
	}
	
	/**
	 * Loads manage portfolio links.
	 * 
	 * @return Collection of NavigationItems.
	 * @throws PersistenceException Thrown if any error occurs.
	 */
	public static Collection<NavigationItem> getManagePortfolioLinks() throws PersistenceException{
		return NavigationItemDbLoader.Default.getInstance().loadByFamily(MANAGE_PORTFOLIO_FAMILY);
	}
	
	/**
	 * Loads my portfolio links
	 * 
	 * @return Collection of NavigationItems.
	 * @throws PersistenceException Thrown if any error occurs.
	 */
	public static Collection<NavigationItem> getMyPortfoliosLinks() throws PersistenceException{
		return NavigationItemDbLoader.Default.getInstance().loadByFamily(MY_PORTFOLIOS_FAMILY);
	}
}
