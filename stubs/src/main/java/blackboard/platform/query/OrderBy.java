/*
 * Stand-in of the course-management server's ORDER BY clause of a query: a list of orders.
 */
package blackboard.platform.query;

import java.util.ArrayList;
import java.util.List;

public class OrderBy
{
  private final List<Order> _orders = new ArrayList<Order>();

  public void add(Order order)
  {
    _orders.add(order);
  }

  public boolean isEmpty()
  {
    return _orders.isEmpty();
  }

  /** The orders separated by commas (without "ORDER BY"), or "" when there are none. */
  public String generateSql()
  {
    List<String> parts = new ArrayList<String>();
    for (Order order : _orders)
    {
      parts.add(order.generateSql(this));
    }
    return CriterionBuilder.join(parts, ", ");
  }
}
