// Stand-in of the Bridelin storage server: one named parameter.
package com.bridelin.storageServer.admin.api;

public class Parameter
{
  private final String _name;
  private final String _value;

  public Parameter(String name, String value)
  {
    _name = name;
    _value = value;
  }

  public String getName()
  {
    return _name;
  }

  public String getValue()
  {
    return _value;
  }
}
