/*
 * Stand-in of the course-management server's bundle manager factory: bundles are read once per
 * process from the class path.
 */
package blackboard.platform.intl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class BundleManagerFactory
{
  private static final BundleManager INSTANCE = new ClassPathBundleManager();

  public static BundleManager getInstance()
  {
    return INSTANCE;
  }

  private static class ClassPathBundleManager implements BundleManager
  {
    private final Map<String, BbResourceBundle> _bundles = new ConcurrentHashMap<String, BbResourceBundle>();

    public BbResourceBundle getBundle(String name)
    {
      BbResourceBundle bundle = _bundles.get(name);
      if (bundle == null)
      {
        bundle = new BbResourceBundle(load(name + ".properties"));
        _bundles.put(name, bundle);
      }
      return bundle;
    }

    private static Properties load(String resource)
    {
      Properties props = new Properties();
      InputStream in = BundleManagerFactory.class.getClassLoader().getResourceAsStream(resource);
      if (in != null)
      {
        try
        {
          try
          {
            props.load(new InputStreamReader(in, "UTF-8"));
          }
          finally
          {
            in.close();
          }
        }
        catch (IOException e)
        {
          throw new IllegalStateException("Cannot read bundle " + resource, e);
        }
      }
      return props;
    }
  }
}
