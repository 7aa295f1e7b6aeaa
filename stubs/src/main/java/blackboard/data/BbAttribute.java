/*
 * Stand-in of the course-management server's named, typed attribute value of a BbObject.
 */
package blackboard.data;

import java.io.Serializable;

public class BbAttribute implements Serializable
{
  private static final long serialVersionUID = 1L;

  public enum Type
  {
    STRING, BOOLEAN, INTEGER, CALENDAR, ID, BBENUM, OBJECT
  }

  private final String _name;
  private final Type _type;
  private Object _value;
  private boolean _isSet;

  public BbAttribute(String name, Type type)
  {
    _name = name;
    _type = type;
  }

  public String getName()
  {
    return _name;
  }

  public Type getType()
  {
    return _type;
  }

  public Object getValue()
  {
    return _value;
  }

  public void setValue(Object value)
  {
    _value = value;
    _isSet = true;
  }

  /** True once a value was set after the attribute was declared (a declared null does not count). */
  public boolean getIsSet()
  {
    return _isSet;
  }

  void declare(Object value)
  {
    _value = value;
    _isSet = value != null;
  }
}
