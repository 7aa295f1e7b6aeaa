/*
 * Stand-in of the course-management server's list filter: decides which elements a FilteredList keeps.
 */
package blackboard.util;

public interface ListFilter
{
  boolean passesFilter(Object o);
}
