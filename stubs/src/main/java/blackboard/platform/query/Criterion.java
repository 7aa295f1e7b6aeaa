/*
 * Stand-in of the course-management server's query criterion: one condition of a WHERE clause.
 */
package blackboard.platform.query;

public interface Criterion
{
  /** The SQL of this condition; values are bound through the context (placeholders "?"). */
  String generateSql(QueryContext context);
}
