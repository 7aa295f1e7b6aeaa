/*
 * Stand-in of the course-management server's context entry: a named value that a context handler
 * resolves from a request.
 */
package blackboard.platform.context;

public class ContextEntry
{
  private final String _name;
  private final Object _value;

  public ContextEntry(String name, Object value)
  {
    _name = name;
    _value = value;
  }

  public String getName()
  {
    return _name;
  }

  public Object getValue()
  {
    return _value;
  }
}
