/*
 * Stand-in of the course-management server's text search operators.
 */
package blackboard.persist;

public enum SearchOperator
{
  Contains, NotContains, StartsWith, Equals, NotEquals
}
