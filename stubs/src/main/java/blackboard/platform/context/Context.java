/*
 * Stand-in of the course-management server's request/thread context: who is working (user, session),
 * where (virtual installation and host, course) and per-context attributes.
 */
package blackboard.platform.context;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.session.BbSession;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface Context
{
  User getUser();

  Id getUserId();

  boolean hasUserContext();

  Course getCourse();

  Id getCourseId();

  boolean hasCourseContext();

  BbSession getSession();

  HttpServletRequest getRequest();

  String getRequestUrl();

  String getRequestParameter(String name);

  VirtualInstallation getVirtualInstallation();

  VirtualHost getVirtualHost();

  String getHostName();

  Object getAttribute(String name);

  void setAttribute(String name, Object value);

  void removeAttribute(String name);

  Map<String, Object> getAttributes();
}
