/*
 * Drives the WebDAV handler with hand-built servlet proxies. A user's home folder and a small file
 * are made in an entered context, then a session is opened and authenticated for that user, and
 * GETs carrying its cookie are dispatched through the security manager. The Response recorder
 * captures status, redirect target and body. The checks cover the file, its folder, its thumbnail
 * and a request with no cookie, then count the access rows stored for the file.
 */
package blackboard.cms.bridelin.impl;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.platform.contentsystem.manager.impl.SecurityManagerImpl;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * WebDAV requests to the storage server, whose user the plug-in named by bridelin.sessionManager finds; folders are
 * answered by bridelin.directoryHtml, thumbnails by bridelin.webappOptionsProvider.
 */
public class BlackboardSessionMgrTest
{
  @Test
  public void webdavGetsServeTheSessionsUserFilesAndRedirectFoldersAndThumbnails() throws Exception
  {
    User owner = TestHostData.user("davowner", "NONE");
    // Making the home folder and the file needs the owner's context; it is left in the finally, so
    // the session steps below run outside it.
    TestHostData.enter(owner, null);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    String home;
    try
    {
      home = BridelinUserDir.createUserDirectory(owner);
      cs.getDocumentManagerEx().createFile(home, "notes.txt", new ByteArrayInputStream("Hello".getBytes("UTF-8")),
                                           DuplicateFileHandling.ThrowError);
    }
    finally
    {
      TestHostData.leave();
    }
    Response login = new Response();
    // The session comes from a cookie-less request to "/"; whatever the manager writes to the
    // login response is recorded but not checked.
    BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(get("/", null), login.proxy());
    BbSessionManagerServiceFactory.getInstance().authenticateSession(owner, session);

    Response file = webdav(get(home + "/notes.txt", session.getBbSessionId()));
    assertEquals(200, file.status);
    assertEquals("Hello", file.body.toString("UTF-8"));
    Response folder = webdav(get(home, session.getBbSessionId()));
    assertEquals(302, folder.status);
    // A folder is not served; it redirects to the web UI's frameset view of the same path.
    assertEquals("/webapps/cmsmain/webui" + home + "?action=frameset&subaction=view", folder.location);
    Response thumbnail = webdav(get(home + "/notes.txt?thumbnail=small", session.getBbSessionId()));
    assertEquals(302, thumbnail.status);
    assertEquals("/images/cs/filetype_text_bg.png", thumbnail.location);
    // Without the session cookie the same file answers 404.
    Response anonymous = webdav(get(home + "/notes.txt", null));
    assertEquals(404, anonymous.status);

    // Exactly one cms_file_access row names the file after these requests.
    assertEquals(1, count(home + "/notes.txt"));
  }

  /**
   * Binds the request as the thread's context for the dispatch and releases it in the finally, so
   * a failing dispatch does not leave it bound for later requests.
   */
  private static Response webdav(HttpServletRequest request) throws Exception
  {
    Response response = new Response();
    ContextManagerFactory.getInstance().setContext(request);
    try
    {
      ((SecurityManagerImpl) ContentSystemServiceExFactory.getInstance().getSecurityManagerEx())
          .dispatchWebDAVOptions(request, response.proxy(), null);
    }
    finally
    {
      ContextManagerFactory.getInstance().releaseContext();
    }
    return response;
  }

  /** A GET of the WebDAV servlet (/bbcswebdav) for the path[?thumbnail=size], with the session's cookie if given. */
  private static HttpServletRequest get(String url, String sessionId)
  {
    // E.g. "/users/a/notes.txt?thumbnail=small" gives path "/users/a/notes.txt" and thumbnail
    // "small"; without "?thumbnail=" the thumbnail is null and any other query is dropped.
    final String path = url.replaceFirst("\\?.*", "");
    final String thumbnail = url.contains("?thumbnail=") ? url.replaceFirst(".*\\?thumbnail=", "") : null;
    // Backs getAttribute and setAttribute, so attributes the handler sets during a dispatch can be
    // read back within it.
    final Map<String, Object> attributes = new HashMap<String, Object>();
    // The cookie is named session_id; with no session id the request carries an empty cookie
    // array, not null.
    final Cookie[] cookies = sessionId == null ? new Cookie[0] : new Cookie[] { new Cookie("session_id", sessionId) };
    return (HttpServletRequest) Proxy.newProxyInstance(BlackboardSessionMgrTest.class.getClassLoader(),
                                                       new Class<?>[] { HttpServletRequest.class },
                                                       new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args)
      {
        String name = method.getName();
        if (name.equals("getMethod"))
        {
          return "GET";
        }
        if (name.equals("getPathInfo"))
        {
          return path;
        }
        if (name.equals("getRequestURI"))
        {
          return "/bbcswebdav" + path;
        }
        // Other parameter names fall through and give null.
        if (name.equals("getParameter") && "thumbnail".equals(args[0]))
        {
          return thumbnail;
        }
        if (name.equals("getCookies"))
        {
          return cookies;
        }
        if (name.equals("getServerName"))
        {
          return "localhost";
        }
        if (name.equals("getAttribute"))
        {
          return attributes.get(args[0]);
        }
        if (name.equals("setAttribute"))
        {
          attributes.put((String) args[0], args[1]);
        }
        // Any other call gets a default that fits its return type, because a null returned for a
        // boolean or int method would throw when the proxy unboxes it.
        return method.getReturnType() == boolean.class ? Boolean.FALSE
            : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
      }
    });
  }

  /** What the response to a request was: status, redirect and body. */
  private static class Response
  {
    /**
     * Starts at 200, so a reply that never sets a status counts as success.
     */
    int status = 200;
    String location;
    final ByteArrayOutputStream body = new ByteArrayOutputStream();

    HttpServletResponse proxy()
    {
      // Each byte the handler writes is appended to body.
      final ServletOutputStream out = new ServletOutputStream()
      {
        @Override
        public void write(int b)
        {
          body.write(b);
        }
      };
      return (HttpServletResponse) Proxy.newProxyInstance(BlackboardSessionMgrTest.class.getClassLoader(),
                                                          new Class<?>[] { HttpServletResponse.class },
                                                          new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args)
        {
          String name = method.getName();
          if (name.equals("setStatus") || name.equals("sendError"))
          {
            // Both calls record their first argument as the status; a sendError message is
            // ignored.
            status = (Integer) args[0];
          }
          else if (name.equals("sendRedirect"))
          {
            status = 302;
            location = (String) args[0];
          }
          else if (name.equals("getOutputStream"))
          {
            return out;
          }
          // Void and object methods get null, boolean ones false.
          return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
      });
    }
  }

  /**
   * Counts the cms_file_access rows whose location equals the path, on the default connection,
   * which the finally hands back even if the query fails.
   */
  private static int count(String location) throws Exception
  {
    java.sql.Connection con = blackboard.db.ConnectionManager.getDefaultConnection();
    try
    {
      java.sql.ResultSet rs = con.createStatement().executeQuery(
          "select count(*) from cms_file_access where location = '" + location + "'");
      rs.next();
      return rs.getInt(1);
    }
    finally
    {
      blackboard.db.ConnectionManager.releaseDefaultConnection(con);
    }
  }
}
