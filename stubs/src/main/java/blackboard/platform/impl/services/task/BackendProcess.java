/*
 * Stand-in of the course-management server's marker for tasks that run in the background process.
 */
package blackboard.platform.impl.services.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BackendProcess
{
}
