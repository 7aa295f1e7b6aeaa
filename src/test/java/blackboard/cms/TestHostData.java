package blackboard.cms;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.concurrent.atomic.AtomicInteger;

/** The host's rows the tests of the content system's parts start from, and the context of a request. */
public final class TestHostData
{
  private static final AtomicInteger COUNT = new AtomicInteger();

  private TestHostData()
  {
  }

  /** A name no other test uses. */
  public static String unique(String prefix)
  {
    return prefix + System.currentTimeMillis() % 100000000 + "_" + COUNT.incrementAndGet();
  }

  /** A new user with the given system role (SYSTEM_ADMIN, NONE, ...). */
  public static User user(String prefix, String systemRole) throws Exception
  {
    String name = unique(prefix);
    TestHost.sql("insert into users (pk1, user_id, batch_uid, firstname, lastname, email, system_role) values "
                 + "(users_seq.nextval, '" + name + "', '" + name + "', 'Ann', '" + name + "', '" + name
                 + "@localhost', '" + systemRole + "')");
    return UserDbLoader.Default.getInstance().loadByUserName(name);
  }

  public static Course course(String prefix) throws Exception
  {
    String name = unique(prefix);
    TestHost.sql("insert into course_main (pk1, course_id, course_name, batch_uid) values (course_main_seq.nextval, '"
                 + name + "', '" + name + "', '" + name + "')");
    return CourseDbLoader.Default.getInstance().loadByCourseId(name);
  }

  /** Enrols the user in the course with the course role (INSTRUCTOR, STUDENT, ...). */
  public static void enrol(Course course, User user, String role) throws Exception
  {
    TestHost.sql("insert into course_users (pk1, crsmain_pk1, users_pk1, role) select course_users_seq.nextval, c.pk1, "
                 + "u.pk1, '" + role + "' from course_main c, users u where c.course_id = '" + course.getCourseId()
                 + "' and u.user_id = '" + user.getUserName() + "'");
  }

  /** Sets the context of a request of the user (in the course, if not null) on this thread; leave() ends it. */
  public static void enter(User user, Course course)
  {
    ((ContextManagerServerImpl) ContextManagerFactory.getInstance())
        .setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualHost().getId(),
                    course == null ? Id.UNSET_ID : course.getId(), user == null ? Id.UNSET_ID : user.getId(),
                    Id.UNSET_ID, Id.UNSET_ID);
  }

  public static void leave()
  {
    ContextManagerFactory.getInstance().releaseContext();
  }
}
