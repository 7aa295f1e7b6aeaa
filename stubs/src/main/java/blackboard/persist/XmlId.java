/*
 * Stand-in of the course-management server's string-keyed Id.
 */
package blackboard.persist;

public class XmlId extends Id
{
  private static final long serialVersionUID = 1L;

  private final String _key;

  public XmlId(DataType dataType, String key)
  {
    super(dataType);
    _key = key;
  }

  public static Id generateId(DataType dataType, String key)
  {
    return new XmlId(dataType, key);
  }

  @Override
  public boolean isSet()
  {
    return _key != null && _key.length() > 0;
  }

  @Override
  public String toExternalString()
  {
    return _key;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof XmlId && String.valueOf(_key).equals(String.valueOf(((XmlId) o)._key))
           && getDataType().equals(((XmlId) o).getDataType());
  }

  @Override
  public int hashCode()
  {
    return String.valueOf(_key).hashCode();
  }
}
