/*
 * Stand-in of the course-management server's marker interface of persisters.
 */
package blackboard.persist;

public interface Persister
{
}
