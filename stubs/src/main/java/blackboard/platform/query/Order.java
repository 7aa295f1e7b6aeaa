/*
 * Stand-in of the course-management server's query order: one part of an ORDER BY clause.
 */
package blackboard.platform.query;

public interface Order
{
  String generateSql(OrderBy orderBy);
}
