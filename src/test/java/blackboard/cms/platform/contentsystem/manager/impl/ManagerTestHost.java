package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.TestHost;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

/** What the host does before it calls the content system's managers: users, courses, the started service, a context. */
final class ManagerTestHost
{
  private static final AtomicInteger COUNT = new AtomicInteger();

  private ManagerTestHost()
  {
  }

  /** A name no other test uses. */
  static String unique(String prefix)
  {
    return prefix + System.currentTimeMillis() % 100000000 + "_" + COUNT.incrementAndGet();
  }

  static User user(String prefix, String systemRole) throws Exception
  {
    String name = unique(prefix);
    TestHost.sql("insert into users (pk1, user_id, batch_uid, firstname, lastname, email, system_role) values "
                 + "(users_seq.nextval, '" + name + "', '" + name + "', 'Ann', '" + name + "', '" + name
                 + "@localhost', '" + systemRole + "')");
    return UserDbLoader.Default.getInstance().loadByUserName(name);
  }

  static Course course(String prefix) throws Exception
  {
    String name = unique(prefix);
    TestHost.sql("insert into course_main (pk1, course_id, course_name, batch_uid) values (course_main_seq.nextval, '"
                 + name + "', '" + name + "', '" + name + "')");
    return CourseDbLoader.Default.getInstance().loadByCourseId(name);
  }

  static void enrol(Course course, User user, String role) throws Exception
  {
    TestHost.sql("insert into course_users (pk1, crsmain_pk1, users_pk1, role) select course_users_seq.nextval, c.pk1, "
                 + "u.pk1, '" + role + "' from course_main c, users u where c.course_id = '" + course.getCourseId()
                 + "' and u.user_id = '" + user.getUserName() + "'");
  }

  /** The service as the server starts it, with the context of the user (and course) set on this thread. */
  static ContentSystemServiceEx enter(User user, Course course)
  {
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    ((ContextManagerServerImpl) ContextManagerFactory.getInstance())
        .setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualHost().getId(),
                    course == null ? Id.UNSET_ID : course.getId(), user.getId(), Id.UNSET_ID, Id.UNSET_ID);
    return cs;
  }

  /** The number the query counts in the host database. */
  static int count(String sql) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery(sql);
      rs.next();
      int n = rs.getInt(1);
      stmt.close();
      return n;
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  static void leave()
  {
    ContextManagerFactory.getInstance().releaseContext();
  }
}
