/*
 * Stand-in of the course-management server's query criteria: the conditions of a query, joined by AND.
 * Its own builder methods use the query's main alias.
 */
package blackboard.platform.query;

import java.util.ArrayList;
import java.util.List;

public class Criteria extends CriterionBuilder
{
  private final List<Criterion> _criteria = new ArrayList<Criterion>();

  public Criteria(String... aliases)
  {
    super(aliases);
  }

  public CriterionBuilder createBuilder(String... aliases)
  {
    return new CriterionBuilder(aliases);
  }

  public void add(Criterion criterion)
  {
    _criteria.add(criterion);
  }

  /** The conditions joined by AND, or "" when there are none. */
  public String generateSql(QueryContext context)
  {
    List<String> parts = new ArrayList<String>();
    for (Criterion criterion : _criteria)
    {
      parts.add("(" + criterion.generateSql(context) + ")");
    }
    return join(parts, " AND ");
  }
}
