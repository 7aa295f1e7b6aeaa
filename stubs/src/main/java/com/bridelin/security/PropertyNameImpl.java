// Stand-in of the Bridelin storage server: a property name of a principal search.
package com.bridelin.security;

import com.bridelin.common.properties.PropertyID;
import com.bridelin.security.api.PropertyName;

public class PropertyNameImpl implements PropertyName
{
  private final PropertyID _propertyID;

  /** The message name is not used. */
  public PropertyNameImpl(PropertyID propertyID, String messageName)
  {
    _propertyID = propertyID;
  }

  public PropertyID getPropertyID()
  {
    return _propertyID;
  }
}
