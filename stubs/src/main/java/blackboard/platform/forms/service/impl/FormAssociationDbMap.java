/*
 * Stand-in of the course-management server's database mapping of form associations.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.forms.FormAssociation;

public class FormAssociationDbMap
{
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(FormAssociation.class);
}
