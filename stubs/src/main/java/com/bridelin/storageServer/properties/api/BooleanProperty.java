// Stand-in of the Bridelin storage server: a property with a boolean value.
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

public class BooleanProperty extends Property
{
  BooleanProperty(FileSystemEntry entry, PropertyDefinition definition, List<String> values)
  {
    super(entry, definition, values);
  }

  public Boolean getBooleanValue()
  {
    String value = getValue();
    return value == null || value.length() == 0 ? null : Boolean.valueOf(value);
  }

  public void setBooleanValue(boolean value, boolean recurse, Context ctx) throws BridelinException
  {
    setPropertyValue(String.valueOf(value), recurse, ctx);
  }
}
