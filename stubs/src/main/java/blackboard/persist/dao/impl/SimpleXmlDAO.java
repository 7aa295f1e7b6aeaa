/*
 * Stand-in of the course-management server's XML data access object of an annotated class; its map
 * is the class's annotation map (the mappings write and read XML elements).
 */
package blackboard.persist.dao.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

public class SimpleXmlDAO<T>
{
  private final DbObjectMap _map;

  public SimpleXmlDAO(Class<T> c)
  {
    _map = AnnotationMappingFactory.getMap(c);
  }

  protected DbObjectMap getMap()
  {
    return _map;
  }
}
