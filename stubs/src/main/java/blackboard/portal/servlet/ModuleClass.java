/*
 * Stand-in of the course-management server's portal module class: renders a module of a module type.
 */
package blackboard.portal.servlet;

import blackboard.portal.data.ModuleType;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ModuleClass
{
  private ModuleType _moduleType;

  public ModuleType getModuleType()
  {
    return _moduleType;
  }

  public void setModuleType(ModuleType moduleType)
  {
    _moduleType = moduleType;
  }

  public abstract void displayModuleBody(ServletContext context, ServletRequest request, ServletResponse response)
      throws IOException, ServletException;

  public abstract String getModuleBody(ServletContext context, HttpServletRequest request, HttpServletResponse response);

  public abstract void displayPleaseWait(ServletContext context, ServletRequest request, ServletResponse response, String tabId)
      throws IOException;

  public abstract String getPleaseWait(ServletContext context, HttpServletRequest request, HttpServletResponse response,
                                       String tabId) throws IOException;
}
