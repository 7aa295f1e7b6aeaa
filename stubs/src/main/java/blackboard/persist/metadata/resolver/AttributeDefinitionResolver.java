/*
 * Stand-in of the course-management server's resolver of the attribute definition in context: resolves
 * "attribute_definition" placeholders to the definition's id, name and label.
 */
package blackboard.persist.metadata.resolver;

import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.util.resolver.ResolverComponent;

public class AttributeDefinitionResolver implements ResolverComponent
{
  private final PropertyAttributeDefinition _definition;

  public AttributeDefinitionResolver(PropertyAttributeDefinition definition)
  {
    _definition = definition;
  }

  public String[] getKeys()
  {
    return new String[] { "attribute_definition" };
  }

  public String resolve(String method, String[] attributes)
  {
    if ("id".equalsIgnoreCase(method) && _definition instanceof BasePropertyDefinition)
    {
      return ((BasePropertyDefinition) _definition).getId().toExternalString();
    }
    if ("name".equalsIgnoreCase(method))
    {
      return _definition.getName();
    }
    if ("label".equalsIgnoreCase(method))
    {
      return _definition.getLabel();
    }
    return "";
  }
}
