/*
 * Stand-in of the course-management server's comparator that orders objects by the value a named
 * getter returns (strings without regard to case; nulls first).
 */
package blackboard.base;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Comparator;

public class GenericFieldComparator<T> implements Comparator<T>, Serializable
{
  private static final long serialVersionUID = 1L;

  private final boolean _ascending;
  private final String _getter;
  private final Class<?> _class;
  private transient Method _method;

  public GenericFieldComparator(String getter, Class<?> c)
  {
    this(true, getter, c);
  }

  public GenericFieldComparator(boolean ascending, String getter, Class<?> c)
  {
    _ascending = ascending;
    _getter = getter;
    _class = c;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public int compare(T a, T b)
  {
    Object va = value(a);
    Object vb = value(b);
    int r;
    if (va == null || vb == null)
    {
      r = va == null ? (vb == null ? 0 : -1) : 1;
    }
    else if (va instanceof String && vb instanceof String)
    {
      r = ((String) va).compareToIgnoreCase((String) vb);
    }
    else if (va instanceof Comparable)
    {
      r = ((Comparable) va).compareTo(vb);
    }
    else
    {
      r = va.toString().compareTo(vb.toString());
    }
    return _ascending ? r : -r;
  }

  private Object value(T o)
  {
    if (o == null)
    {
      return null;
    }
    try
    {
      if (_method == null)
      {
        _method = _class.getMethod(_getter);
      }
      return _method.invoke(o);
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException("Cannot call " + _getter + " of " + _class.getName(), e);
    }
  }
}
