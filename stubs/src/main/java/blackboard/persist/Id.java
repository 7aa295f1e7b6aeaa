/*
 * Stand-in of the course-management server's object identifier: a data type plus a key. Database
 * keys are PkId (pk1, external form "_<pk1>_1"); string keys are XmlId.
 */
package blackboard.persist;

import java.io.Serializable;

public abstract class Id implements Serializable, Comparable<Id>
{
  private static final long serialVersionUID = 1L;

  public static final Id UNSET_ID = new PkId(DataType.NULL_DATA_TYPE, -1);

  private final DataType _dataType;

  protected Id(DataType dataType)
  {
    _dataType = dataType == null ? DataType.NULL_DATA_TYPE : dataType;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  public abstract boolean isSet();

  public abstract String toExternalString();

  public String getExternalString()
  {
    return toExternalString();
  }

  public void assertIsSet()
  {
    if (!isSet())
    {
      throw new IllegalStateException("Id of " + _dataType.getName() + " is not set");
    }
  }

  /** Loads the object this Id names through the loader of its data type. */
  public Object loadObject() throws KeyNotFoundException, PersistenceException
  {
    return BbPersistenceManager.getDefault().loadObject(this);
  }

  public static Id generateId(DataType dataType, String key) throws PersistenceException
  {
    if (key == null)
    {
      throw new PersistenceException("Cannot make an Id of " + dataType + " from null");
    }
    String s = key.trim();
    if (s.startsWith("_") && s.endsWith("_1") && s.length() > 3)
    {
      s = s.substring(1, s.length() - 2);
    }
    else if (s.matches("\\d+_\\d+"))
    {
      // the permanent id of a content-system entry, "<entry>_<document store>": a string key
      return new XmlId(dataType, s);
    }
    try
    {
      return new PkId(dataType, Long.parseLong(s));
    }
    catch (NumberFormatException e)
    {
      throw new PersistenceException("Invalid Id \"" + key + "\" of " + dataType, e);
    }
  }

  public static Id generateId(DataType dataType, long pk1)
  {
    return new PkId(dataType, pk1);
  }

  public static boolean isValid(Id id)
  {
    return id != null && id.isSet();
  }

  public static boolean isValidPkId(Id id)
  {
    return id instanceof PkId && id.isSet();
  }

  public int compareTo(Id other)
  {
    return toExternalString().compareTo(other.toExternalString());
  }

  @Override
  public String toString()
  {
    return toExternalString();
  }
}
