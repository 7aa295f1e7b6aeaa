// Stand-in of the Bridelin storage server: the value of one named parameter.
package com.bridelin.storageServer.admin.api;

public class Parameter
{
  private final String _value;

  public Parameter(String value)
  {
    _value = value;
  }

  public String getValue()
  {
    return _value;
  }
}
