/*
 * Stand-in of the course-management server's manager of form fields.
 */
package blackboard.platform.forms.service;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.platform.forms.Field;

public interface FieldManager
{
  /** A new (unsaved) field of the type for the attribute; SelectUser and SelectCourse fields are ILoadableId. */
  Field instantiateField(Field.FieldType fieldType, AttributeDefinition definition);
}
