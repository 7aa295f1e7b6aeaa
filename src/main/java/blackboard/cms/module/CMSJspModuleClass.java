package blackboard.cms.module;

import blackboard.platform.servlet.processing.BbServletResponseWrapper;
import blackboard.portal.data.ModuleType;
import blackboard.portal.servlet.ModuleClass;
import blackboard.portal.servlet.PortalUtil;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Module class for JSP module types whose JSP files live in the bbcms web application.
 */
public class CMSJspModuleClass extends ModuleClass 
{
  /**
   * Display module.  Note we override displayModuleBody because the jsp files live in webapps/bbcms and not webapps/portlets
   * @param context The servlet context.
   * @param request The servlet request.
   * @param response The servlet response.
   * @throws IOException
   * @throws ServletException
   */
  public void displayModuleBody(ServletContext context, ServletRequest request, ServletResponse response)
      throws IOException, ServletException {

    ModuleType mt = getModuleType();

    // Needs the container to allow cross-context access, since getContext may return null
    // otherwise.
    ServletContext cmsContext = context.getContext("/webapps/bbcms/");
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    // ServletContext.getRequestDispatcher only accepts paths starting with "/", relative to the
    // bbcms context root. For example, "module/x" + "/" + "view.jsp" becomes "/module/x/view.jsp".
    if (!jspPage.startsWith("/"))
    {
      jspPage = "/" + jspPage;
    }
    RequestDispatcher rd = cmsContext.getRequestDispatcher(jspPage);
    // The JSP output goes straight into the caller's response.
    rd.include(request, response);
    
  }
  
  /**
   * Get module.  Note we override getModuleBody because the jsp files live in webapps/bbcms and not webapps/portlets
   * @param context The servlet context.
   * @param request The servlet request.
   * @param response The servlet response.
   */
  public String getModuleBody(ServletContext context, HttpServletRequest request, HttpServletResponse response)
  {

    ModuleType mt = getModuleType();
    ServletContext cmsContext = context.getContext("/webapps/bbcms");
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    if (!jspPage.startsWith("/"))
    {
      jspPage = "/" + jspPage;
    }
    try
    {
      // Wrap response
      BbServletResponseWrapper wrapper = new BbServletResponseWrapper(response);
      // Including into the wrapper instead of the real response lets the output come back as the
      // returned string.
      RequestDispatcher rd = cmsContext.getRequestDispatcher(jspPage);
      rd.include(request, wrapper);
      return wrapper.getContents();
    }
    catch (Exception e)
    {
      // The method declares no checked exceptions, so IOException and ServletException are
      // rethrown unchecked.
      throw new RuntimeException(e);
    }
    
    
  }

  /**
   * Writes a please wait display for the given tab to the response.
   *
   * @param context  The servlet context.
   * @param request  The servlet request.
   * @param response The servlet response.
   * @param tabId    The tab id.
   */
  public void displayPleaseWait(ServletContext context, ServletRequest request, ServletResponse response, String tabId)
      throws IOException {
    // The cast throws ClassCastException unless the request is an HttpServletRequest.
    PortalUtil.displayPleaseWait(response.getWriter(), this, (HttpServletRequest) request, tabId);
  }

  /**
   * Returns the please wait display for the given tab as a string.
   *
   * @param context  The servlet context.
   * @param request  The servlet request.
   * @param response The servlet response.
   * @param tabId    The tab id.
   */
  public String getPleaseWait(ServletContext context, HttpServletRequest request, HttpServletResponse response, String tabId)
	      throws IOException {
	  // Same output as displayPleaseWait, but collected in memory so it can be returned.
	  StringWriter sw = new StringWriter();
	  PortalUtil.displayPleaseWait(sw, this, request, tabId);
	  return sw.toString();
  }
 

}
