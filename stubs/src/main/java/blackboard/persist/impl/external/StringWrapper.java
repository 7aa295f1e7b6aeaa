/*
 * Stand-in of the course-management server's text parameter value of an external query.
 */
package blackboard.persist.impl.external;

public class StringWrapper
{
  private final String _value;
  private final boolean _multiByte;

  public StringWrapper(String value, boolean multiByte)
  {
    _value = value;
    _multiByte = multiByte;
  }

  public String getString()
  {
    return _value;
  }

  public boolean isMultiByte()
  {
    return _multiByte;
  }

  @Override
  public String toString()
  {
    return _value;
  }
}
