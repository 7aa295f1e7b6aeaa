/*
 * Stand-in of the course-management server's filtered list: the elements of a list that pass a filter.
 */
package blackboard.util;

import java.util.ArrayList;
import java.util.List;

public class FilteredList<T>
{
  private final List<T> _list;
  private final ListFilter _filter;

  public FilteredList(List<T> list, ListFilter filter)
  {
    _list = list;
    _filter = filter;
  }

  /** A new list of the elements that pass the filter, in order. */
  public List<T> apply()
  {
    List<T> result = new ArrayList<T>();
    for (T o : _list)
    {
      if (_filter.passesFilter(o))
      {
        result.add(o);
      }
    }
    return result;
  }
}
