/*
 * Stand-in of the course-management server's annotation of a getter whose value refers to an object
 * of another type.
 */
package blackboard.persist.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReferenceAttribute
{
  String name();

  Class<?> type();

  boolean include() default true;
}
