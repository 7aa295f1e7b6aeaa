// Stand-in of the Bridelin storage server: a property whose value is an array of short strings.
package com.bridelin.storageServer.properties.api;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

public class ShortStringArrayProperty extends Property
{
  ShortStringArrayProperty(FileSystemEntry entry, PropertyDefinition definition, List<String> values)
  {
    super(entry, definition, values);
  }

  public String[] getStringValues()
  {
    return _values.toArray(new String[_values.size()]);
  }
}
