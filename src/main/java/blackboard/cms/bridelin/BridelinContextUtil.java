package blackboard.cms.bridelin;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.PortfolioAuthUtil;
import blackboard.cms.bridelin.impl.PortfolioUser;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.user.User;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCConnectionPool;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.BridelinServletContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.FileSystemStandardSecurityManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class to abstract functions of the Bridelin Context 
 * 
 */
public class BridelinContextUtil 
{

    // Retain references to all the prev security managers, so they can be restored 
    // using restoreSecurityManager()
    public static final String SECURITY_MGR_KEY = "sec.mgr";

    // Prefix of the attribute keys under which Bridelin contexts are cached
    private static final String THREAD_CTX = "thread.bridelin.context.";
    
  /**
   * Returns a Bridelin Context object.
   * 
   * @return A Bridelin Context object.
   */
  public static Context getContext() 
  {

    ContextManager cm = ContextManagerFactory.getInstance();
    blackboard.platform.context.Context bbCtx = cm.getContext();
    User user = bbCtx.getUser();

    // getContext(User) accepts a null user. Wrapping again does nothing, because
    // getWrappedConnection returns IWrappedBridelinConnection instances as they are.
    return WrappedBridelinConnection.getWrappedConnection((ContextImpl) getContext(user));

  }

  /**
   * Overrides the existing file system security manager in the given context with an
   * administrator privillege security manager then saves the original security manager
   * in the current Blackboard context to be used by the restoreSecurityManager() method.
   * 
   * @param ctx
   *          The context in which we want to override the security manager of.
   */
  public static void overrideSecurityManager(Context ctx) 
  {
    overrideSecurityManager(ctx, FileSystemAdminSecurityManager.getInstance());
  }

  /**
   * Overrides the existing file system security manager in the given context with the
   * given security manager then saves the original security manager
   * in the current Blackboard context to be used by the restoreSecurityManager() method.
   * 
   * @param ctx
   *          The context in which we want to override the security manager of.
   * @param secMgr
   *          The security manager to install.
   */
  public static void overrideSecurityManager(Context ctx,
      FileSystemSecurityManager6 secMgr)
  {
    // A null context pushes nothing, which keeps it symmetric with restoreSecurityManager(null),
    // which pops nothing.
    if (ctx == null)
    {
        return;
    }

    // remember the current security manager of ctx so restoreSecurityManager() can put it back

    Deque<FileSystemSecurityManager6> previousSecMgrs = getPreviousSecurityManagers();

    // The saved managers form one stack in the Blackboard context, shared by every Bridelin
    // context of the request. Overrides and restores must therefore pair up in LIFO order;
    // otherwise a restore can install a manager saved from a different ctx.
    FileSystemSecurityManager6 currentSecurityManager = ctx.getContextFileSystemSecurityManager6();
    previousSecMgrs.addLast(currentSecurityManager);
        
    ctx.setFileSystemSecurityManager6(secMgr);
  }
    

  public static void restoreSecurityManager(Context ctx) 
  {

    if (ctx == null)
    {
      return;
    }

    FileSystemSecurityManager6 fMgr = null;
    Deque<FileSystemSecurityManager6> previousSecMgrs = getPreviousSecurityManagers();
    
    // An unbalanced restore (empty stack) or a saved null falls back to the standard security
    // manager, so an admin override is never left in place.
    if (!previousSecMgrs.isEmpty()) 
    {
        fMgr = previousSecMgrs.removeLast();
    }

    if (fMgr == null)
    {
      fMgr = FileSystemStandardSecurityManager.getInstance();
    }

    ctx.setFileSystemSecurityManager6(fMgr);
  }
  
  
  /**
 * Get the list of previous security managers for the current context 
 * @return List of previous security managers
 */
private static Deque<FileSystemSecurityManager6> getPreviousSecurityManagers()
  {
      // The stack is created lazily and stored under SECURITY_MGR_KEY, so later calls in the same
      // Blackboard context see the same deque.
      blackboard.platform.context.Context bbCtx = 
          ContextManagerFactory.getInstance().getContext ();
       
      Deque<FileSystemSecurityManager6> originalSecurityManagers = 
          (Deque<FileSystemSecurityManager6>) bbCtx.getAttribute(SECURITY_MGR_KEY);  
      
      if(null == originalSecurityManagers)
      {
          originalSecurityManagers = new LinkedList<FileSystemSecurityManager6>();
          bbCtx.setAttribute(SECURITY_MGR_KEY, originalSecurityManagers);
      }
      return originalSecurityManagers;
  }

  
  /**
   * Determines if the file sytem security manager of the given context is an Admin Security Manager.
   * 
   * @param ctx
   *          The context in which we want to determine the security manager of.
   * @return True if and only if the given context has Bridelin Admin Security Manager
   * @throws BridelinException
   *           if any error occurs.
   */
  public static boolean isAdminSecurityManager(Context ctx)
      throws BridelinException 
  {

    if (ctx == null)
    {
      return false;
    }                     
    return ctx.isAdminSecurityManager();

  }
  
  /**
   * Check the bandwidth against the quota.
   */
  public static boolean verifyBandwidth( VirtualServer vServer, String directory, Context context )
  	throws BridelinException
  {
      return FileSystemStandardSecurityManager.getInstance().verifyBandwidth(vServer, directory, context);
  }
  
  /**
   * Example: getKey("getContext", "abc") gives "BridelinContextUtil.getContext:abc".
   */
  private static String getKey(String method, String key)
  {
    return "BridelinContextUtil." + method + ":" + key;
  }
  
  
  /**
   * Returns the context cached for this user if there is one; otherwise it builds, wraps and
   * caches a new one. Any failure is rethrown as NestedRuntimeException.
   */
  public static Context getContext(User user) 
  {
      Context obj = getCachedContext(user);
	  if (obj != null) 
	  {
		  return obj;
	  }
	  
	  try
      {
	      ContextManager cm = ContextManagerFactory.getInstance();
          Properties props = new Properties();
          UserBase userBase;
          if (user != null)
          {
              // The BlackboardUser is cached per batch uid, while the context itself is cached per
              // user name (see getCacheKey).
              BlackboardUser bbuser = (BlackboardUser) cm.getContext().getAttribute(getKey("getContext", user.getBatchUid()));
              if (null != bbuser)
              {
                  userBase = bbuser;
              }else
              {
                  userBase = BlackboardUser.buildBlackboardUser(user);
                  cm.getContext().setAttribute(getKey("getContext", user.getBatchUid()), userBase);
              }
          }
          
          else
          {
              // With no user, a portfolio principal is used when any validated portfolio exists;
              // otherwise the unauthenticated principal is used.
              Set<String> portPkStrings = PortfolioAuthUtil.retrieveValidatedPortfolios();
              if(portPkStrings.size() > 0 )
              {
                  userBase = PortfolioUser.buildPortfolioUser();
              }else
              {
                  BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
                  userBase = l_xyCoreInstance.getUnauthenticatedPrincipal();
              }
          }
          
          ContextImpl ctx = (ContextImpl) ContextFactory.create(userBase, props);
          
          IWrappedBridelinConnection wCtx = WrappedBridelinConnection.getWrappedConnection(ctx);
          
          // This overwrites any context already cached under the same key.
          cacheContext(wCtx, user);
               
          return wCtx;
      }
      catch (Exception e)
      {
          throw new NestedRuntimeException(e);
      }
  }
  
  public static BridelinServletContext getBridelinServletContext(HttpServletRequest req, HttpServletResponse res, Properties props) throws BridelinException
  {
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    Context obj = getCachedContext(user);
    
    // A cached non-servlet context is force-committed, bypassing the in-transaction deferral,
    // before a new servlet context replaces it under the same key. This keeps its pending work
    // from being dropped with the cache entry.
    if (obj != null) 
    {
        if (obj instanceof BridelinServletContext)
        {
        	return (BridelinServletContext)obj;
        }
        else
        {
            ((IWrappedBridelinConnection)obj).forceCommitContext();
        }
    }
    
    BridelinServletContextImpl ctx = (BridelinServletContextImpl) ContextFactory.create(req, res, props);
    
    WrappedBridelinServletConnection wCtx = WrappedBridelinServletConnection.getWrappedConnection(ctx);

    cacheContext(wCtx, user);
    return wCtx;
}

  
  /**
   * Returns the Bridelin virtual server.
   * 
   * @return The Bridelin virtual server.
   */
  public static VirtualServer getVirtualServer() 
  {

    return BridelinData.getVirtualServer();

  }
 
  /**
   * Releases the Bridelin connection. This should be called when the thread is 
   * finished with using it.
   * 
   * @param ctx
   *          The context to commit, or roll back if the commit fails.
   */
  public static void releaseContext(Context ctx)
  {
      if (ctx == null) 
      {
          return;
      }

      // A failed commit triggers a rollback, and the exception is not rethrown. On wrapped
      // contexts, commitContext does nothing while the Blackboard connection is in a transaction.
      try 
      {        
           ctx.commitContext();          
      }
      catch (Exception exc)
      {
          rollbackContext(ctx);
      }          
  }

  public static void rollbackContext(Context ctx)
  {
      if (ctx == null)    
      {
          return;
      }

      try 
      {           
           // Rollback errors are not reported to the caller.
           ctx.rollbackContext();                   
      } 
      catch (BridelinException exc) 
      {
      }
  }

  private static Context getCachedContext(User user) 
  {
      blackboard.platform.context.Context bbCtx = 
        ContextManagerFactory.getInstance().getContext();
      
      Object obj = bbCtx.getAttribute(getCacheKey(user));
      
      if (obj instanceof Context) 
      {
          return (Context)obj;
      }

      return null;
		      
  }

  public static void cacheContext(Context xyContext, User user) 
  {
      blackboard.platform.context.Context bbCtx = 
          ContextManagerFactory.getInstance().getContext();
      bbCtx.setAttribute(getCacheKey(user), xyContext);
  }
  
  /**
   * A null user maps to the bare prefix "thread.bridelin.context."; otherwise the key is the
   * prefix plus the user name.
   */
  private static String getCacheKey(User user)
  {
    String key = THREAD_CTX;
    
    if (null == user)
      return key;
    return key + user.getUserName();
  }
  
  /**
   * Collects every value under the cache prefix, including the anonymous key. Values that are not
   * IWrappedBridelinConnection are skipped.
   */
  public static List<IWrappedBridelinConnection> getAllCachedContexts()
  {
      ContextManager cm = ContextManagerFactory.getInstance();
      blackboard.platform.context.Context bbCtx = cm.getContext();
      
      Map<String, Object> attMap = bbCtx.getAttributes();

      List<IWrappedBridelinConnection> bridelinCtxList = new ArrayList<IWrappedBridelinConnection>();

      for (Map.Entry<String, Object> entry: attMap.entrySet())
      {
          if(!entry.getKey().startsWith(THREAD_CTX))
          {
              continue;
          }
          
          Object obj = entry.getValue();
          
          if(obj instanceof IWrappedBridelinConnection)
          {
              bridelinCtxList.add((IWrappedBridelinConnection) obj);
          }
          
      }
          
      return bridelinCtxList;
  }
  
  /**
   * Utility class to help encapsulate a Bridelin JDBC connection object.
   * 
   */
  public static class BridelinJDBCConnectionHelper 
  {

    private JDBCConnection _xyJDBCCon = null;

    /**
     * The constructor is private, so helpers only come from borrowConnection and always hold a
     * pooled connection.
     */
    private BridelinJDBCConnectionHelper(JDBCConnection xyCon) 
    {
      _xyJDBCCon = xyCon;
    }

    /**
     * Deligation method that calls prepareStatement(sqlStr) of the Bridelin JDBC
     * Connection.
     * 
     * @param sqlStr
     *          The sql statement to be executed in the database.
     * @return PreparedStatement object.
     * @throws SQLException
     *           if any error occurs.
     */
    public PreparedStatement prepareStatement(String sqlStr) throws SQLException 
    {
      return _xyJDBCCon.prepareStatement(sqlStr);
    }

    /**
     * Deligation method that calls rollback() of the Bridelin JDBC Connection.
     * 
     * @throws SQLException
     *           if any error occurs.
     */
    public void rollback() throws SQLException 
    {
      _xyJDBCCon.rollback();
    }

    private JDBCConnection getBridelinJDBCConnection() 
    {
      return _xyJDBCCon;
    }

  }
  
  /**
   * Utility class to help encapsulate and provide common functions of a
   * Bridelin JDBC connection object pool. 
   * 
   */
  public static class BridelinJDBCConnectionPoolHelper
  {
    /**
     * Obtains a Bridelin JDBC Connection object and packages it in a 
     * BridelinJDBCConnectionHelper.
     * 
     * @return A BridelinJDBCConnectionHelper object that refers to a 
     *  Bridelin JDBC Connection object.
     * @throws BridelinException
     *           if any error occurs.
     */
    public static BridelinJDBCConnectionHelper borrowConnection(String docstoreName)
        throws BridelinException 
    {
      return new BridelinJDBCConnectionHelper(
          JDBCConnectionPool.borrowConnection(docstoreName));
    }

    /**
     * Returns a Bridelin JDBC Connection object in the BridelinJDBCConnectionHelper
     * back into the connection pool.
     * 
     * @param xyConHelper
     *          A BridelinJDBCConnectionHelper object.
     * @throws BridelinException
     *           if any error occurs.
     */
    public static void returnConnection(BridelinJDBCConnectionHelper xyConHelper)
        throws BridelinException 
    {
      // Expects a helper obtained from borrowConnection; the underlying connection goes back to
      // the pool.
      JDBCConnectionPool.returnConnection(xyConHelper
          .getBridelinJDBCConnection());
    }

  }

}
