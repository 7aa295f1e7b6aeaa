/*
 * Stand-in of the course-management server's loader of stored metadata attribute definitions.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;

import java.util.ArrayList;
import java.util.List;

public class AttributeDefinitionDbLoaderImpl extends NewBaseDbLoader<BasePropertyDefinition>
  implements AttributeDefinitionDbLoader
{
  static final DbObjectMap MAP = AnnotationMappingFactory.getMap(BasePropertyDefinition.class);

  public PropertyAttributeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MAP);
    query.addWhere("id", id);
    return EnumeratedAttributeDefinitionImpl.typed(loadObject(query, null));
  }

  public List<PropertyAttributeDefinition> loadByEntityDataType(DataType entityDataType) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MAP);
    query.addWhere("entityDataType", entityDataType.getName());
    query.addOrderBy("name");
    List<PropertyAttributeDefinition> result = new ArrayList<PropertyAttributeDefinition>();
    for (BasePropertyDefinition definition : loadList(query, null))
    {
      result.add(EnumeratedAttributeDefinitionImpl.typed(definition));
    }
    return result;
  }
}
