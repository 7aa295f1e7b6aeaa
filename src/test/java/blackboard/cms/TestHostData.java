package blackboard.cms;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.lang.reflect.InvocationHandler;
import java.sql.Connection;
import java.sql.ResultSet;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

/** The host's rows the tests of the content system's parts start from, and the context of a request. */
public final class TestHostData
{
  /**
   * The counter keeps names apart inside one JVM even within the same millisecond.
   */
  private static final AtomicInteger COUNT = new AtomicInteger();

  private TestHostData()
  {
  }

  /** A name no other test uses. */
  public static String unique(String prefix)
  {
    // The time part is cut to at most 8 digits and separates runs on the same database; e.g. "crs"
    // gives "crs12345678_3".
    return prefix + System.currentTimeMillis() % 100000000 + "_" + COUNT.incrementAndGet();
  }

  /** A new user with the given system role (SYSTEM_ADMIN, NONE, ...). */
  public static User user(String prefix, String systemRole) throws Exception
  {
    String name = unique(prefix);
    // The one name is user_id, batch_uid, last name and email, so the row can be loaded back by
    // user name.
    TestHost.sql("insert into users (pk1, user_id, batch_uid, firstname, lastname, email, system_role) values "
                 + "(users_seq.nextval, '" + name + "', '" + name + "', 'Ann', '" + name + "', '" + name
                 + "@localhost', '" + systemRole + "')");
    return UserDbLoader.Default.getInstance().loadByUserName(name);
  }

  /**
   * A new course whose course ID, name and batch UID are one unique name.
   */
  public static Course course(String prefix) throws Exception
  {
    String name = unique(prefix);
    TestHost.sql("insert into course_main (pk1, course_id, course_name, batch_uid) values (course_main_seq.nextval, '"
                 + name + "', '" + name + "', '" + name + "')");
    return CourseDbLoader.Default.getInstance().loadByCourseId(name);
  }

  /** A new organisation (a course of service level COMMUNITY). */
  public static Course organization(String prefix) throws Exception
  {
    String name = unique(prefix);
    TestHost.sql("insert into course_main (pk1, course_id, course_name, batch_uid, service_level) values "
                 + "(course_main_seq.nextval, '" + name + "', '" + name + "', '" + name + "', 'COMMUNITY')");
    return CourseDbLoader.Default.getInstance().loadByCourseId(name);
  }

  /** Enrols the user in the course with the course role (INSTRUCTOR, STUDENT, ...). */
  public static void enrol(Course course, User user, String role) throws Exception
  {
    // The pk1s are looked up by course_id and user_id; if either matches no row, nothing is
    // inserted and no error is raised.
    TestHost.sql("insert into course_users (pk1, crsmain_pk1, users_pk1, role) select course_users_seq.nextval, c.pk1, "
                 + "u.pk1, '" + role + "' from course_main c, users u where c.course_id = '" + course.getCourseId()
                 + "' and u.user_id = '" + user.getUserName() + "'");
  }

  /**
   * Starts the content system service as the server does, then sets the context of a request of the user (in the
   * course, if not null) on this thread; leave() ends it.
   */
  public static void enter(User user, Course course)
  {
    // Called only for its effect; the returned service is not used.
    ContentSystemServiceExFactory.getInstance();
    ((ContextManagerServerImpl) ContextManagerFactory.getInstance())
        .setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualHost().getId(),
                    course == null ? Id.UNSET_ID : course.getId(), user == null ? Id.UNSET_ID : user.getId(),
                    Id.UNSET_ID, Id.UNSET_ID);
  }

  /**
   * Sets the context of a web request of the user (in the course, if not null) on this thread, with a logged-in
   * session of its own, as the server does for each request; leave() ends it.
   */
  public static void enterRequest(User user, Course course)
  {
    ContentSystemServiceExFactory.getInstance();
    final Map<String, Object> attributes = new HashMap<String, Object>();
    final String courseId = course == null ? null : course.getId().toExternalString();
    // The proxy answers only what the session and context code reads; other methods give false, 0
    // or null.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
        TestHostData.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
        {
          public Object invoke(Object proxy, Method method, Object[] args)
          {
            String name = method.getName();
            if (name.equals("getAttribute"))
            {
              // Attributes are kept in the map, so whatever is stored on the request is read back.
              return attributes.get(args[0]);
            }
            if (name.equals("setAttribute"))
            {
              attributes.put((String) args[0], args[1]);
            }
            else if (name.equals("removeAttribute"))
            {
              attributes.remove(args[0]);
            }
            else if (name.equals("getParameter") && "course_id".equals(args[0]))
            {
              // The course travels as the course_id parameter in external form; null when no
              // course is given.
              return courseId;
            }
            else if (name.equals("getRequestURI") || name.equals("getServletPath"))
            {
              return "/webapps/cmsmain/test";
            }
            else if (method.getReturnType() == boolean.class)
            {
              return Boolean.FALSE;
            }
            else if (method.getReturnType() == int.class)
            {
              return 0;
            }
            return null;
          }
        });
    // Each call gets a session of its own; with a null user it stays unauthenticated.
    BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(request, null);
    if (user != null)
    {
      BbSessionManagerServiceFactory.getInstance().authenticateSession(user, session);
    }
    ContextManagerFactory.getInstance().setContext(request);
  }

  /**
   * Ends the context set by either enter or enterRequest.
   */
  public static void leave()
  {
    ContextManagerFactory.getInstance().releaseContext();
  }

  /** Waits (up to a minute) until the server's task queue has run every task of the type queued so far. */
  public static void awaitQueuedTasks(String taskType) throws Exception
  {
    // 600 rounds of 100 ms give the minute, plus the time of each query.
    for (int i = 0; i < 600; i++)
    {
      Connection con = ConnectionManager.getDefaultConnection();
      try
      {
        ResultSet rs = con.createStatement()
            .executeQuery("select count(*) from queued_tasks where status in ('WAITING', 'RUNNING') and task_type = '"
                          + taskType + "'");
        rs.next();
        // Only WAITING and RUNNING tasks count, so a task in any other status counts as ended.
        if (rs.getInt(1) == 0)
        {
          return;
        }
      }
      finally
      {
        // The connection is given back every round, before the sleep.
        ConnectionManager.releaseDefaultConnection(con);
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("the queued tasks did not end");
  }

  /** The entry at the path as the storage server holds it (read in an administrator's context); null if none. */
  public static FileSystemEntry entry(String path) throws Exception
  {
    // The administrator's context only reads, so it is rolled back rather than committed.
    Context ctx = AdminUtil.getContextForAdmin("read");
    try
    {
      return FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), path, false, ctx);
    }
    finally
    {
      ctx.rollbackContext();
    }
  }
}
