/*
 * Stand-in of the course-management server's portal helper.
 */
package blackboard.portal.servlet;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

public class PortalUtil
{
  /** Writes the placeholder shown while the module of a tab is loading. */
  public static void displayPleaseWait(Writer out, ModuleClass module, HttpServletRequest request, String tabId)
      throws IOException
  {
    out.write("<div class=\"portletPleaseWait\" id=\"pleaseWait_" + tabId + "\">Please wait...</div>");
  }
}
