/*
 * Stand-in of the course-management server's context implementation. The user and course are loaded
 * on first use from their ids. In the context of a request, the session is the request's current
 * session and, unless a user is set, the user is the one of that session.
 */
package blackboard.platform.context.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds one context's installation, host and request, plus a user and course cached by id: getUser
 * drops a cached user whose id no longer matches getUserId, and a failed load logs a warning and
 * resets the stored id to Id.UNSET_ID, so getCourse then returns null without trying again.
 * Attributes sit in a concurrent map, where setting null removes the name; the host name comes
 * from the request, else the virtual host.
 */
public class ContextImpl implements Context
{
  private final VirtualInstallation _vi;
  private final VirtualHost _vhost;
  private final HttpServletRequest _request;
  private final Map<String, Object> _attributes = new ConcurrentHashMap<String, Object>();
  private boolean _userSet;
  private Id _userId = Id.UNSET_ID;
  private User _user;
  private Id _courseId = Id.UNSET_ID;
  private Course _course;

  public ContextImpl(VirtualInstallation vi, VirtualHost vhost, HttpServletRequest request)
  {
    _vi = vi;
    _vhost = vhost;
    _request = request;
  }

  public void setUser(User user)
  {
    _userSet = true;
    _user = user;
    _userId = user == null ? Id.UNSET_ID : user.getId();
  }

  public void setUserId(Id userId)
  {
    _userSet = true;
    _userId = userId == null ? Id.UNSET_ID : userId;
    _user = null;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId == null ? Id.UNSET_ID : courseId;
    _course = null;
  }

  public User getUser()
  {
    Id userId = getUserId();
    if (_user != null && !_user.getId().equals(userId))
    {
      _user = null;
    }
    _userId = userId;
    if (_user == null && Id.isValid(_userId))
    {
      try
      {
        _user = UserDbLoader.Default.getInstance().loadById(_userId);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logWarning("Context user " + _userId + " cannot be loaded", e);
        _userId = Id.UNSET_ID;
      }
    }
    return _user;
  }

  public Id getUserId()
  {
    if (!_userSet && _request != null)
    {
      return getSession().getUserId();
    }
    return _userId;
  }

  public boolean hasUserContext()
  {
    return Id.isValid(getUserId());
  }

  public Course getCourse()
  {
    if (_course == null && Id.isValid(_courseId))
    {
      try
      {
        _course = CourseDbLoader.Default.getInstance().loadById(_courseId);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logWarning("Context course " + _courseId + " cannot be loaded", e);
        _courseId = Id.UNSET_ID;
      }
    }
    return _course;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public boolean hasCourseContext()
  {
    return Id.isValid(_courseId);
  }

  /** The current session of the request (a NullSession when it has none); null outside a request. */
  public BbSession getSession()
  {
    return _request == null ? null : BbSessionManagerServiceFactory.getInstance().getSession(_request);
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  /** The URL of the current request (with its query), empty outside a request. */
  public String getRequestUrl()
  {
    if (_request == null)
    {
      return "";
    }
    StringBuffer url = _request.getRequestURL();
    String query = _request.getQueryString();
    return (url == null ? _request.getRequestURI() : url.toString()) + (query == null ? "" : "?" + query);
  }

  public String getRequestParameter(String name)
  {
    return _request == null ? null : _request.getParameter(name);
  }

  public VirtualInstallation getVirtualInstallation()
  {
    return _vi;
  }

  public VirtualHost getVirtualHost()
  {
    return _vhost;
  }

  public String getHostName()
  {
    return _request != null ? _request.getServerName() : _vhost.getHostname();
  }

  public Object getAttribute(String name)
  {
    return _attributes.get(name);
  }

  public void setAttribute(String name, Object value)
  {
    if (value == null)
    {
      _attributes.remove(name);
    }
    else
    {
      _attributes.put(name, value);
    }
  }

  public void removeAttribute(String name)
  {
    _attributes.remove(name);
  }

  public Map<String, Object> getAttributes()
  {
    return _attributes;
  }
}
