/*
 * Stand-in of the course-management server's query loader: hands out the results of a select query
 * that has run.
 */
package blackboard.persist.impl;

import java.util.List;

public class QueryLoader
{
  @SuppressWarnings("unchecked")
  public <T> List<T> getResults(SelectQuery query)
  {
    return query.getResults();
  }
}
