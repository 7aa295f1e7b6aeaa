/*
 * Stand-in of the course-management server: what a query offers its criteria to write their SQL.
 * The query knows the mapping of each alias and binds the values in the order of the placeholders.
 */
package blackboard.platform.query;

public interface QueryContext
{
  /**
   * SQL comparing the mapped property of the object under the alias (null: the query's main alias) with
   * a value, e.g. "link.course_pk1 = ?"; records the value(s) converted as the property's mapping does.
   */
  String compare(String alias, String property, String operator, Object value);

  /** SQL testing the mapped property under the alias for null, e.g. "link.version IS NULL". */
  String isNull(String alias, String property);
}
