/*
 * Stand-in of the course-management server's persistence manager: one loader/persister per type name
 * (the registered one, else <package of the interface>.impl.<Interface>Impl); loads objects by Id.
 */
package blackboard.persist;

import java.util.HashMap;
import java.util.Map;

public class BbPersistenceManager
{
  private static final BbPersistenceManager DEFAULT = new BbPersistenceManager();

  private final Map<String, Object> _instances = new HashMap<String, Object>();

  private BbPersistenceManager()
  {
  }

  public static BbPersistenceManager getDefault()
  {
    return DEFAULT;
  }

  public Id generateId(DataType dataType, String key) throws PersistenceException
  {
    return Id.generateId(dataType, key);
  }

  public synchronized void registerLoader(String type, Loader loader)
  {
    _instances.put(type, loader);
  }

  public Loader getLoader(String type, Class<? extends Loader> iface) throws PersistenceException
  {
    return (Loader) get(type, iface);
  }

  public Persister getPersister(String type, Class<? extends Persister> iface) throws PersistenceException
  {
    return (Persister) get(type, iface);
  }

  private synchronized Object get(String type, Class<?> iface) throws PersistenceException
  {
    Object o = _instances.get(type);
    if (o == null)
    {
      String name = iface.getPackage().getName() + ".impl." + iface.getSimpleName() + "Impl";
      try
      {
        o = Class.forName(name).newInstance();
      }
      catch (Exception e)
      {
        throw new PersistenceException("No implementation " + name + " of " + iface.getName(), e);
      }
      _instances.put(type, o);
    }
    return o;
  }

  /** Loads by Id through blackboard.persist.x.YDbLoader.Default (data class blackboard.data.x.Y). */
  public Object loadObject(Id id) throws KeyNotFoundException, PersistenceException
  {
    String dataClass = id.getDataType().getName();
    int dot = dataClass.lastIndexOf('.');
    String loaderName = dataClass.substring(0, dot).replaceFirst("\\.data\\.", ".persist.") + "."
                        + dataClass.substring(dot + 1) + "DbLoader";
    try
    {
      Class<?> loaderIface = Class.forName(loaderName);
      Object factory = loaderIface.getField("Default").get(null);
      Object loader = factory.getClass().getMethod("getInstance").invoke(factory);
      return loaderIface.getMethod("loadById", Id.class).invoke(loader, id);
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof PersistenceException)
      {
        throw (PersistenceException) t;
      }
      throw new PersistenceException("Cannot load " + id + " of " + dataClass, t);
    }
    catch (Exception e)
    {
      throw new PersistenceException("No loader " + loaderName + " for " + dataClass, e);
    }
  }
}
