/*
 * Stand-in of the course-management server's text parameter value of an external query.
 */
package blackboard.persist.impl.external;

public class StringWrapper
{
  private final String _value;

  public StringWrapper(String value, boolean multiByte)
  {
    _value = value;
  }

  @Override
  public String toString()
  {
    return _value;
  }
}
