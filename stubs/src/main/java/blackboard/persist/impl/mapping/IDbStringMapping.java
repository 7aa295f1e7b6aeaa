/*
 * Stand-in of the course-management server's interface of text mappings.
 */
package blackboard.persist.impl.mapping;

public interface IDbStringMapping
{
  /**
   * True when the column is of a national character type. The H2 database has no separate national
   * types (every text column holds Unicode), so the stand-in's mappings answer false.
   */
  boolean isNString();
}
