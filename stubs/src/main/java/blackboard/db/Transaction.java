/*
 * Stand-in of the course-management server's annotation: a method of an interface wrapped by
 * TransactionInterfaceFactory that runs in one database transaction.
 */
package blackboard.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transaction
{
}
