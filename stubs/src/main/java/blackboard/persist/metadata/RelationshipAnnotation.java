/*
 * Stand-in of the course-management server's annotation of relationship classes: whether the related
 * ids are string (xml) ids and whether the relationship is kept with a file.
 */
package blackboard.persist.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RelationshipAnnotation
{
  boolean isXmlId() default false;

  boolean isFileRelationship() default false;
}
