/*
 * Stand-in of the course-management server's bit mask (e.g. where an application is enabled).
 */
package blackboard.data.navigation;

import java.io.Serializable;

public class Mask implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int _value;

  public Mask(int value)
  {
    _value = value;
  }

  public int getMask()
  {
    return _value;
  }

  /** Whether all bits of the flag are set. */
  public boolean getValue(int flag)
  {
    return (_value & flag) == flag;
  }

  public void setValue(int flag, boolean on)
  {
    _value = on ? _value | flag : _value & ~flag;
  }
}
