/*
 * Stand-in of the course-management server's simple cache: named regions of key/value entries, kept
 * in memory for the life of the process.
 */
package blackboard.persist.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SimpleCache
{
  /** The regions of a cache. */
  public static class Regions
  {
    private final Map<String, Map<String, Object>> _regions = new ConcurrentHashMap<String, Map<String, Object>>();

    Regions(String[] names)
    {
      for (String name : names)
      {
        _regions.put(name, new ConcurrentHashMap<String, Object>());
      }
    }

    private Map<String, Object> region(String name)
    {
      Map<String, Object> r = _regions.get(name);
      if (r == null)
      {
        throw new IllegalArgumentException("No cache region " + name);
      }
      return r;
    }

    public Object get(String region, String key)
    {
      return region(region).get(key);
    }

    public void put(String region, String key, Object value)
    {
      if (value == null)
      {
        region(region).remove(key);
      }
      else
      {
        region(region).put(key, value);
      }
    }

    public void flush(String region, String key)
    {
      region(region).remove(key);
    }
  }

  private final Regions _regions;

  protected SimpleCache(String[] regionNames)
  {
    _regions = new Regions(regionNames);
  }

  protected Regions getCache()
  {
    return _regions;
  }
}
