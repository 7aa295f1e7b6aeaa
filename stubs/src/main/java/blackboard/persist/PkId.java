/*
 * Stand-in of the course-management server's database Id: data type plus pk1.
 */
package blackboard.persist;

public class PkId extends Id
{
  private static final long serialVersionUID = 1L;

  private final long _pk1;

  public PkId(DataType dataType, long pk1)
  {
    super(dataType);
    _pk1 = pk1;
  }

  public long getPk1()
  {
    return _pk1;
  }

  @Override
  public boolean isSet()
  {
    return _pk1 > 0;
  }

  @Override
  public String toExternalString()
  {
    return "_" + _pk1 + "_1";
  }

  @Override
  public int compareTo(Id other)
  {
    if (other instanceof PkId)
    {
      long o = ((PkId) other)._pk1;
      return _pk1 < o ? -1 : (_pk1 == o ? 0 : 1);
    }
    return super.compareTo(other);
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof PkId))
    {
      return false;
    }
    PkId other = (PkId) o;
    if (other._pk1 != _pk1)
    {
      return false;
    }
    return !isSet() || getDataType().equals(other.getDataType())
           || getDataType() == DataType.NULL_DATA_TYPE || other.getDataType() == DataType.NULL_DATA_TYPE;
  }

  @Override
  public int hashCode()
  {
    return (int) (_pk1 ^ (_pk1 >>> 32));
  }
}
