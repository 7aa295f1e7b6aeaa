/*
 * Stand-in of the course-management server's database mapping of form fields.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.forms.Field;

public class FieldDbMap
{
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(Field.class);
}
