package blackboard.cms.util;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.authentication.BbAuthenticationFailedException;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.security.authentication.SessionStub;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForceSafeSession {

  /**
   * Ask the session manager service to give us a session.  If we already don't
   * have one, this will create a safe session for us.  So our intent here is 
   * "give me a session if I don't already have one" and not actually "give me a
   * *new* session."  An unauthenticated session is associated with the guest user.
   * 
   * @param request
   * @param response
   * @return - true if the request carries the 'int-session-id' attribute after the
   * session lookup, false otherwise
   */
  public static boolean forceSafeSession(HttpServletRequest request, HttpServletResponse response) {

    boolean sessionUpdated = false;
    ContextManager cm = null ;
    Context ctx = null;
    
    try {
      // Set the context API options as well:
      cm = ContextManagerFactory.getInstance();
      // The platform context is set before the session lookup and released in finally. If
      // setContext throws, ctx stays null and the release is skipped.
      ctx = cm.setContext( request );
    
      //Ask the session manager service for a session. We should get
      // one in any case - either the existing session or a new one.
      BbSession ses = BbSessionManagerServiceFactory.getInstance().safeGetSession(request, response);
      
      //Get the attribute 'int-session-id' from the request. If it is not null, then
      // the session manager must have set a session for us
      String bbSessionIdMd5 = (String)request.getAttribute("int-session-id");
      // A set attribute means the session manager set a session, so the result is true. Otherwise
      // an unauthenticated session is bound to the guest user and false is returned. An
      // authenticated session without the attribute is left as is and also gives false.
      if (bbSessionIdMd5 != null) {
        sessionUpdated = true;
      } else if (!ses.isAuthenticated()) {
        // The session is not authenticated; use a session stub
        SessionStub stuby = new SessionStub(request);
        //Assign the session to guest
        stuby.associateSessionWithUser("guest");
      }
    } catch ( BbAuthenticationFailedException baf ) {
      // Security failures are rethrown unchecked so callers need not declare them. The context is
      // still released in finally.
      throw new NestedRuntimeException(baf);      
    } catch ( BbSecurityException bse ) {
      throw new NestedRuntimeException(bse);
    } finally {
      if ( ctx != null )
        cm.releaseContext();
    }
    
    return sessionUpdated;
  }
  
  
}
