// Stand-in of the Bridelin storage server: the definition of a property (metadata) entries may carry.
package com.bridelin.storageServer.properties.api;

public class PropertyDefinition
{
  public static final int BOOLEAN = 7;
  public static final int SHORT_STRING_ARRAY = 10;

  private final long _id;
  private final String _namespace;
  private final String _name;
  private final int _type;

  PropertyDefinition(long id, String namespace, String name, int type)
  {
    _id = id;
    _namespace = namespace;
    _name = name;
    _type = type;
  }

  public long getPropertyDefinitionID()
  {
    return _id;
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public String getName()
  {
    return _name;
  }

  /** BOOLEAN, SHORT_STRING_ARRAY or another type (1 string, 5 timestamp), whose values are kept as text. */
  public int getType()
  {
    return _type;
  }
}
