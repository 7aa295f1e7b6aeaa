/*
 * Stand-in of the course-management server's annotation on a Java enum: the codes stored for its
 * constants, in the order of the constants.
 */
package blackboard.persist.impl.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnumValueMapping
{
  String[] values();
}
