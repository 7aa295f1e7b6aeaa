/*
 * Stand-in of the course-management server's marker interface of loaders.
 */
package blackboard.persist;

public interface Loader
{
}
