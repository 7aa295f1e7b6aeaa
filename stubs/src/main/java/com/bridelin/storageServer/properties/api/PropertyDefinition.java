// Stand-in of the Bridelin storage server: the definition of a property (metadata) entries may carry.
package com.bridelin.storageServer.properties.api;

public class PropertyDefinition
{
  public static final int STRING = 1;
  public static final int TIMESTAMP = 5;
  public static final int BOOLEAN = 7;
  public static final int SHORT_STRING_ARRAY = 10;

  private final long _id;
  private final String _namespace;
  private final String _name;
  private final int _type;
  private final String _description;

  PropertyDefinition(long id, String namespace, String name, int type, String description)
  {
    _id = id;
    _namespace = namespace;
    _name = name;
    _type = type;
    _description = description;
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

  /** STRING, TIMESTAMP, BOOLEAN or SHORT_STRING_ARRAY. */
  public int getType()
  {
    return _type;
  }

  public String getDescription()
  {
    return _description;
  }
}
