/*
 * Stand-in of the course-management server's persistence container (the store objects live in).
 */
package blackboard.persist;

public interface Container
{
}
