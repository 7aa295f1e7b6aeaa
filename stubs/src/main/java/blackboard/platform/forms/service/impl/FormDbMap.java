/*
 * Stand-in of the course-management server's database mapping of metadata forms.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.forms.Form;

public class FormDbMap
{
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(Form.class);
}
