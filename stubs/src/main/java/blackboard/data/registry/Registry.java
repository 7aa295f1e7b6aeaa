/*
 * Stand-in of the course-management server's key/value registry of an object (e.g. of a file).
 */
package blackboard.data.registry;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Map<String, String> _entries = new LinkedHashMap<String, String>();

  public String getValue(String key)
  {
    return _entries.get(key);
  }

  public void setValue(String key, String value)
  {
    _entries.put(key, value);
  }

  public void removeEntry(String key)
  {
    _entries.remove(key);
  }
}
