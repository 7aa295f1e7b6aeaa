package blackboard.cms.bridelin.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioCourseAccess;
import blackboard.cms.portfolio.PortfolioCourseAccessManager;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.portfolio.PortfolioPass;
import blackboard.cms.portfolio.PortfolioPassManager;
import blackboard.cms.portfolio.PortfolioPortalRoleAccess;
import blackboard.cms.portfolio.PortfolioPortalRoleAccessManager;
import blackboard.cms.portfolio.PortfolioUserAccess;
import blackboard.cms.portfolio.PortfolioUserAccessManager;
import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tracks, per session, which portfolios have passed access validation, and decides whether a user
 * may reach a portfolio.
 */
public class PortfolioAuthUtil
{
	//	Session key holding the comma-separated external ids of the portfolios
	//	the current session has been validated for.
	//
	public static final String PORTFOLIO_AUTH_IDS_SESSION_KEY = "cms.portfolio.auth.ids";

	/**
	 * call to see if this portfolio id
	 * has already been validated for group access
	 */
	public static boolean portfolioAlreadyValidated(Id portfolioId) throws PersistenceException 
	{
		// Reads the session from the current context, not from a request. With no session this is
		// always false.
		Set<String> set = retrieveValidatedPortfolios();
		return set.contains(portfolioId.toExternalString());
	}



	/**
	 * add a new portfolio id to the
	 * group of portfolios that have been
	 * validated.
	 */
	public static void registerValidatedPortfolio(HttpServletRequest request, HttpServletResponse response, Id portfolioId) throws PersistenceException 
	{
		BbSessionManagerService sesMgr = BbSessionManagerServiceFactory.getInstance();
      BbSession ses = sesMgr.safeGetSession(request, response);
      
      // The stored value is a comma-separated list of external ids, and a missing key is treated
      // as empty.
      String ids = (String) ses.getGlobalKey(PORTFOLIO_AUTH_IDS_SESSION_KEY);
      ids = (ids != null)?ids:"";
      
      boolean alreadyValidated = false;
      StringTokenizer st = new StringTokenizer(ids, ",");
      while(st.hasMoreTokens())
      {
      	String str = st.nextToken();
      	// Ids are compared by exact external string, so an id already present is never appended
      	// again.
      	alreadyValidated = (alreadyValidated || str.equals(portfolioId.toExternalString()));
      }
      
      if(!alreadyValidated) {
      	// This avoids a leading comma: "" plus B gives "B", and "A" plus B gives "A,B".
      	if(!ids.equals("")) ids+=",";
      	ids+=portfolioId.toExternalString();
      }
      
		// The value is written back every time, even when it is unchanged.
		ses.setGlobalKey(PORTFOLIO_AUTH_IDS_SESSION_KEY, ids);
	}
	
	
	/**
	 * retrieve list of all portfolio ids in session
	 * that have been validated for access
	 * 
	 * -- pulls SESSION from the CONTEXT -- 
	 */
	public static Set<String> retrieveValidatedPortfolios() throws PersistenceException 
	{
		ContextManager cm = ContextManagerFactory.getInstance();
		// The cast requires the current context to be a ContextImpl; any other type throws
		// ClassCastException.
		ContextImpl ctxImpl = (ContextImpl) cm.getContext();
		
      Set<String> set = new HashSet<String>();
		BbSession ses = ctxImpl.getSession();
      
		// No session yields an empty set rather than an error.
		if(ses != null) {
	      String ids = (String) ses.getGlobalKey(PORTFOLIO_AUTH_IDS_SESSION_KEY);
	      ids = (ids != null)?ids:"";
   		
			StringTokenizer st = new StringTokenizer(ids, ",");
	      while(st.hasMoreTokens())
	      {
	      	String str = st.nextToken();
	      	if(!str.equals("")) {
	      		set.add(str);
	      	}
	      }
		}
		
		return set;	
	}
    
    /**
     * logic to determine if the current user is 
     * a member of the portfolio being accessed in the cms
     * @param userId the user trying to access the portfolio
     * @param portfolioId the portfolio that the user is trying to access
     * @return true if user can access, false if denied
     * @throws PersistenceException
     */
    public static boolean userIsMemberOfPortfolio(Id userId, Id portfolioId) throws PersistenceException {
    	//need at least one test to be true to pass 
		boolean b_isAllowed = false;
        
		// Each check below runs only while access is still denied, so later database loads are
		// skipped once one passes. Order matters: pMain from the owner check is used by the
		// accounts check, and bbUser loaded there is used by the admin check, so moving either
		// would dereference null.
		Portfolio pMain = null;
		//the owner of the portfolio has access
		if(b_isAllowed == false) {
			pMain = PortfolioManager.loadById(portfolioId);
		    if(pMain.getOwnerId().compareTo(userId) == 0) {
		    	  b_isAllowed = true;
		    }
		}
		
		//accounts access: any non-guest user has access
		User bbUser = null;
		if(b_isAllowed == false) {
			bbUser = ContextCachingLSLoader.loadUserById(userId);
			// Accounts access admits any non-guest user, whatever the other grants say.
			if (pMain.getAccountsAccessInd() && !bbUser.isGuest()) {
				b_isAllowed = true;
		    }
		}
		
		//system admin always has access
		if(b_isAllowed == false) {
			if(bbUser.getSystemRole() == User.SystemRole.SYSTEM_ADMIN) {
				b_isAllowed = true;
			}
		}
		//-----------> record user access <------------

		if(b_isAllowed == false) {
			// These are explicit per-user grants on the portfolio.
			List<PortfolioUserAccess> l_portUserList = PortfolioUserAccessManager.loadByPortfolioId(portfolioId);
			Iterator<PortfolioUserAccess> iter_pUL = l_portUserList.iterator();
			PortfolioUserAccess pUL = (PortfolioUserAccess)null;
				
				while(iter_pUL.hasNext()) {
					pUL = iter_pUL.next();
					if(pUL.getUserId().compareTo(userId) == 0) {
						b_isAllowed = true;
					}
				}

		}
		//-----------> record course access <------------
		if(b_isAllowed == false) {
			//get all the bbUser courses from courseMembership manager
			CourseMembershipDbLoader cmLoader = (CourseMembershipDbLoader)
		        CourseMembershipDbLoader.Default.getInstance();
			// Access is granted if any of the user's course memberships is in a course granted on
			// the portfolio.
			List<CourseMembership> cmList = cmLoader.loadByUserId(userId);
			CourseMembership cm = (CourseMembership)null;
			
			//check if any of these courses has access to the portfolio
			List<PortfolioCourseAccess> l_portCourserList = PortfolioCourseAccessManager.loadByPortfolioId(portfolioId);
			Iterator<PortfolioCourseAccess> iter_pCL = l_portCourserList.iterator();
			PortfolioCourseAccess pCL = (PortfolioCourseAccess)null;
				
				while(iter_pCL.hasNext()) {
					pCL = iter_pCL.next();
					Iterator<CourseMembership> iter_cmList = cmList.iterator();
					while(iter_cmList.hasNext()) {
						cm = iter_cmList.next();
						if(pCL.getCourseId().compareTo(cm.getCourseId()) == 0) {
							b_isAllowed = true;
						}
					}
				     
				}
		}
		
		//-----------> get user PortalRole Lists <------------
		if(b_isAllowed == false) {
					
			// Access is granted if any of the user's portal roles is granted on the portfolio.
			List<PortalRole> prList = PortalRoleDbLoader.Default.getInstance()
			.loadAllByUserId(userId);
			PortalRole pr = (PortalRole)null;
			List<PortfolioPortalRoleAccess> l_pflioRoleList = PortfolioPortalRoleAccessManager.loadByPortfolioId(portfolioId);
			
			Iterator<PortfolioPortalRoleAccess> iter_pflioRL = l_pflioRoleList.iterator();
			PortfolioPortalRoleAccess ppra = (PortfolioPortalRoleAccess)null;
				while(iter_pflioRL.hasNext()) {
					ppra = iter_pflioRL.next();
					Iterator<PortalRole> iter_PRList = prList.iterator();
					while(iter_PRList.hasNext()) {
						pr = iter_PRList.next();
						if(ppra.getPortalRoleId().compareTo(pr.getId()) == 0) {
							b_isAllowed = true;
						}
					}
				}
		}
				
		return b_isAllowed;
	}
    
    /**
     * tid is taken as the external id of a PortfolioPass. Any failure to get the persistence
     * manager or to load the record returns false; the result is true only for a loaded non-null
     * record.
     */
    public static boolean isPortfolioPassUser(String tid)
	{
		BbPersistenceManager bbPm = null;

		try {
			bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
		} catch (Exception e) {
			LogServiceFactory.getInstance().logDebug("PortfolioAuthUtil:isPortfolioPassUser - exception when loading db persistence manager", e);
			return false;
		}
		
		try {
		    Id idVal = bbPm.generateId(PortfolioPass.DATA_TYPE, tid);

			PortfolioPass pRecord = PortfolioPassManager.loadById(idVal);
			if (pRecord == null)
				return false;
			
			return true;
		} catch (PersistenceException e) {
			LogServiceFactory.getInstance().logDebug("BlackboardSessionMgr:getUserFromAuthentication - " +
            		"exception when loading a portfolio pass from DB", e);
			return false;
		}
	}
}
