/*
 * Stand-in of the course-management server's interface of text mappings.
 */
package blackboard.persist.impl.mapping;

public interface IDbStringMapping
{
  /** True for a national character column; H2 has none (all text is Unicode), so the mappings answer false. */
  boolean isNString();
}
