/*
 * Stand-in of the course-management server's attribute container of a BbObject: attributes by name,
 * in declaration order.
 */
package blackboard.data;

import blackboard.base.BbEnum;
import blackboard.persist.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BbAttributes implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Map<String, BbAttribute> _attributes = new LinkedHashMap<String, BbAttribute>();

  private void set(String name, BbAttribute.Type type, Object value)
  {
    BbAttribute att = _attributes.get(name);
    if (att == null)
    {
      att = new BbAttribute(name, type);
      _attributes.put(name, att);
      att.declare(value);
    }
    else
    {
      att.setValue(value);
    }
  }

  public Object getObject(String name)
  {
    BbAttribute att = _attributes.get(name);
    return att == null ? null : att.getValue();
  }

  public List<BbAttribute> getBbAttributeList()
  {
    return new ArrayList<BbAttribute>(_attributes.values());
  }

  public boolean containsKey(String name)
  {
    return _attributes.containsKey(name);
  }

  /** True when the attribute exists and holds a value. */
  public boolean hasAttribute(String name)
  {
    return getObject(name) != null;
  }

  public void setObject(String name, Object value)
  {
    BbAttribute att = _attributes.get(name);
    set(name, att == null ? BbAttribute.Type.OBJECT : att.getType(), value);
  }

  public void setString(String name, String value)
  {
    set(name, BbAttribute.Type.STRING, value);
  }

  public String getString(String name)
  {
    return (String) getObject(name);
  }

  public String getSafeString(String name)
  {
    Object v = getObject(name);
    return v == null ? "" : v.toString();
  }

  public void setBoolean(String name, Boolean value)
  {
    set(name, BbAttribute.Type.BOOLEAN, value);
  }

  public void setBoolean(String name, boolean value)
  {
    set(name, BbAttribute.Type.BOOLEAN, Boolean.valueOf(value));
  }

  public Boolean getBoolean(String name)
  {
    return (Boolean) getObject(name);
  }

  public boolean getSafeBoolean(String name)
  {
    Boolean b = getBoolean(name);
    return b != null && b.booleanValue();
  }

  public void setInteger(String name, Integer value)
  {
    set(name, BbAttribute.Type.INTEGER, value);
  }

  public void setInteger(String name, int value)
  {
    set(name, BbAttribute.Type.INTEGER, Integer.valueOf(value));
  }

  public Integer getInteger(String name)
  {
    Object v = getObject(name);
    return v instanceof Number && !(v instanceof Integer) ? Integer.valueOf(((Number) v).intValue()) : (Integer) v;
  }

  public int getSafeInteger(String name)
  {
    Integer i = getInteger(name);
    return i == null ? 0 : i.intValue();
  }

  public void setCalendar(String name, Calendar value)
  {
    set(name, BbAttribute.Type.CALENDAR, value);
  }

  public Calendar getCalendar(String name)
  {
    return (Calendar) getObject(name);
  }

  public void setId(String name, Id value)
  {
    set(name, BbAttribute.Type.ID, value);
  }

  public Id getId(String name)
  {
    return (Id) getObject(name);
  }

  public Id getSafeId(String name)
  {
    Id id = getId(name);
    return id == null ? Id.UNSET_ID : id;
  }

  public void setBbEnum(String name, BbEnum value)
  {
    set(name, BbAttribute.Type.BBENUM, value);
  }

  public BbEnum getBbEnum(String name)
  {
    return (BbEnum) getObject(name);
  }
}
