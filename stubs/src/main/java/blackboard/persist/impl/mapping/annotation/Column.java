/*
 * Stand-in of the course-management server's annotation mapping a field to its column(s); def is
 * the name of the mapping (defaults to the field name without its leading underscore).
 */
package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
  String[] value();

  String def() default "";

  boolean multiByte() default false;
}
