/*
 * Stand-in of the course-management server's enumerated attribute definition: a stored definition
 * whose values belong to an enumerated attribute type. Its values are kept by their external string.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.Id;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

public class EnumeratedAttributeDefinitionImpl extends BasePropertyDefinition implements EnumeratedAttributeDefinition
{
  private static final long serialVersionUID = 1L;

  /** A loaded definition as the kind it was stored as: enumerated when it has an enumerated attribute type. */
  public static PropertyAttributeDefinition typed(BasePropertyDefinition stored)
  {
    if (!Id.isValid(stored._enumeratedTypeId))
    {
      return stored;
    }
    EnumeratedAttributeDefinitionImpl definition = new EnumeratedAttributeDefinitionImpl();
    stored.copyTo(definition);
    return definition;
  }

  public void setEnumeratedAttributeType(EnumeratedAttributeType type)
  {
    _enumeratedTypeId = type.getId();
  }

  @Override
  public boolean isEnumerated()
  {
    return true;
  }

  public EnumeratedValue fromExternalString(final String value)
  {
    if (value == null)
    {
      return null;
    }
    return new EnumeratedValue()
    {
      public Object getEnumValue()
      {
        return value;
      }

      public String getExternalString()
      {
        return value;
      }
    };
  }
}
