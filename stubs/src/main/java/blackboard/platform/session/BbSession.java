/*
 * Stand-in of the course-management server's user session: an id, the user it is associated with,
 * whether that user is authenticated, and session-wide key/value pairs.
 */
package blackboard.platform.session;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BbSession
{
  private final String _sessionId;
  private final Map<String, String> _globalKeys = new ConcurrentHashMap<String, String>();
  private volatile Id _userId = Id.UNSET_ID;
  private volatile boolean _authenticated;

  public BbSession(String sessionId)
  {
    _sessionId = sessionId;
  }

  public String getBbSessionId()
  {
    return _sessionId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public boolean isAuthenticated()
  {
    return _authenticated;
  }

  public String getGlobalKey(String key) throws PersistenceException
  {
    return _globalKeys.get(key);
  }

  public void setGlobalKey(String key, String value) throws PersistenceException
  {
    if (value == null)
    {
      _globalKeys.remove(key);
    }
    else
    {
      _globalKeys.put(key, value);
    }
  }

  /** The folder for the files uploaded during this session (data/sessions/<id>). */
  public File getSessionDirectory()
  {
    File dir = new File(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.session.dir", "data/sessions"),
                        _sessionId);
    dir.mkdirs();
    return dir;
  }

  /** Associates the session with a user; authenticated is false for the guest user. */
  public void associateUser(Id userId, boolean authenticated)
  {
    _userId = userId == null ? Id.UNSET_ID : userId;
    _authenticated = authenticated;
  }
}
