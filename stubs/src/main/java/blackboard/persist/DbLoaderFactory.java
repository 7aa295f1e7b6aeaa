/*
 * Stand-in of the course-management server's loader factory, the "Default" member of each loader
 * interface.
 */
package blackboard.persist;

public class DbLoaderFactory<T extends Loader>
{
  private final Class<T> _interface;
  private final String _type;

  protected DbLoaderFactory(Class<T> iface, String type)
  {
    _interface = iface;
    _type = type;
  }

  public static <T extends Loader> DbLoaderFactory<T> newInstance(Class<T> iface, String type)
  {
    return new DbLoaderFactory<T>(iface, type);
  }

  public T getInstance() throws PersistenceException
  {
    return _interface.cast(BbPersistenceManager.getDefault().getLoader(_type, _interface));
  }
}
