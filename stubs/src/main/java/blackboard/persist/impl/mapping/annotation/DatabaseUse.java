/*
 * Stand-in of the course-management server's annotation: false marks a mapped field that is not
 * stored in the table (it is only read from query results that supply its column).
 */
package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseUse
{
  boolean value();
}
