// Stand-in of the Bridelin storage server: the name of a WebDAV property (namespace and local name).
package com.bridelin.common.properties;

public class PropertyID
{
  private final String _namespace;
  private final String _name;

  public PropertyID(String namespace, String name)
  {
    _namespace = namespace;
    _name = name;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof PropertyID && ((PropertyID) obj)._namespace.equals(_namespace)
           && ((PropertyID) obj)._name.equals(_name);
  }

  @Override
  public int hashCode()
  {
    return _namespace.hashCode() * 31 + _name.hashCode();
  }
}
