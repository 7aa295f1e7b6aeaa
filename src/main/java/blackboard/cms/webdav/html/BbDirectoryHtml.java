package blackboard.cms.webdav.html;

import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.util.StringUtil;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.webdav.html.api.DirectoryHtml;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Impl of DirectoryHtml which redirects the browser to the Content Collection UI's
 * view page for this directory.
 *
 */
public class BbDirectoryHtml implements DirectoryHtml
{

  /**
   * Redirect the browser to the Content Collection UI's view page for this directory.
   */
  public int print(FileSystemDirectory p_directory, BridelinServletContext p_context) throws BridelinException
  {
    // The URL is built as prefix + "/webui" + encoded directory name + fixed query, then the
    // caller's query and the ticket flag are appended.
    try {
      HttpServletResponse l_res  = p_context.getHttpServletResponse();
      HttpServletRequest  l_req  = p_context.getHttpServletRequest();
      UserBase            l_user = p_context.getContextUser();
      StringBuilder redirUrl = new StringBuilder();

      // This is the UI's web prefix.
      redirUrl.append(BridelinData.getWebuiPrefix());

      redirUrl.append("/webui");

      // The path starts with "/", so we don't need to put one in here.
      redirUrl.append(BridelinUtil.urlEncode(p_directory.getName()));

      redirUrl.append("?action=frameset&subaction=view");

      // A "?" is already present, so the request's own query is joined with "&". It is appended as
      // received, still URL-encoded.
      if(StringUtil.notEmpty(l_req.getQueryString()))
      {
        redirUrl.append("&").append(l_req.getQueryString());
      }

      if(Ticket.isUsingTicket(l_user))
      {
        // Ticket-based access: flag the session cookie as not to be used.
        redirUrl.append("&bptksess=false");
      }
      
      l_res.sendRedirect( redirUrl.toString() );

      // sendRedirect answers with a 302, which this return value reports.
      return HttpServletResponse.SC_MOVED_TEMPORARILY; // redirect
    } catch(IOException ioe) {
      // The IOException from the redirect is wrapped, keeping its cause, so it leaves as the
      // plug-in exception type.
      throw new PlugInException(ioe.getMessage(), ioe);
    }
  }

}
