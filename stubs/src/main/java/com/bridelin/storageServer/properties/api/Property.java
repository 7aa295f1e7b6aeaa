// Stand-in of the Bridelin storage server: the value of a property on an entry. A value is kept as text; arrays
// have one text per element.
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Collections;
import java.util.List;

public class Property
{
  protected final FileSystemEntry _entry;
  private final PropertyDefinition _definition;
  protected final List<String> _values;

  Property(FileSystemEntry entry, PropertyDefinition definition, List<String> values)
  {
    _entry = entry;
    _definition = definition;
    _values = values;
  }

  /** The property of the definition's type. */
  public static Property create(FileSystemEntry entry, PropertyDefinition definition, List<String> values)
  {
    switch (definition.getType())
    {
      case PropertyDefinition.BOOLEAN:
        return new BooleanProperty(entry, definition, values);
      case PropertyDefinition.SHORT_STRING_ARRAY:
        return new ShortStringArrayProperty(entry, definition, values);
      default:
        return new Property(entry, definition, values);
    }
  }

  /** The texts joined with commas. */
  public static String join(List<String> values)
  {
    StringBuilder sb = new StringBuilder();
    for (String value : values)
    {
      if (value != null)
      {
        sb.append(sb.length() > 0 ? "," : "").append(value);
      }
    }
    return values.size() == 1 ? values.get(0) : sb.toString();
  }

  public PropertyDefinition getDefinition()
  {
    return _definition;
  }

  public String getName()
  {
    return _definition.getName();
  }

  /** The value as text (array elements joined with commas). */
  public String getValue()
  {
    return join(_values);
  }

  /** Sets the value on the entry (with recurse also on everything below a directory). */
  public void setPropertyValue(String value, boolean recurse, Context ctx) throws BridelinException
  {
    _entry.setPropertyValues(_definition, Collections.singletonList(value), recurse, ctx);
    _values.clear();
    _values.add(value);
  }
}
