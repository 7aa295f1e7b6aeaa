/*
 * Stand-in of the course-management server's persister factory, the "Default" member of each
 * persister interface (see DbLoaderFactory).
 */
package blackboard.persist;

public class DbPersisterFactory<T extends Persister>
{
  private final Class<T> _interface;
  private final String _type;

  protected DbPersisterFactory(Class<T> iface, String type)
  {
    _interface = iface;
    _type = type;
  }

  public static <T extends Persister> DbPersisterFactory<T> newInstance(Class<T> iface, String type)
  {
    return new DbPersisterFactory<T>(iface, type);
  }

  public T getInstance() throws PersistenceException
  {
    return _interface.cast(BbPersistenceManager.getDefault().getPersister(_type, _interface));
  }
}
