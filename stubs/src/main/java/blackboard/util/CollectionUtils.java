/*
 * Stand-in of the course-management server's collection helpers.
 */
package blackboard.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils
{
  /** Adds the item unless it is null; true when it was added. */
  public static <T> boolean add(Collection<T> c, T item)
  {
    return item != null && c.add(item);
  }

  /** Adds the items unless the collection of items is null. */
  public static <T> boolean add(Collection<T> c, Collection<? extends T> items)
  {
    return items != null && c.addAll(items);
  }

  public static boolean isEmpty(Collection<?> c)
  {
    return c == null || c.isEmpty();
  }

  public static boolean notEmpty(Collection<?> c)
  {
    return !isEmpty(c);
  }

  /** The list cut into consecutive groups of at most groupSize elements. */
  public static <T> List<List<T>> splitListIntoGroups(List<T> list, int groupSize)
  {
    List<List<T>> groups = new ArrayList<List<T>>();
    for (int i = 0; i < list.size(); i += groupSize)
    {
      groups.add(new ArrayList<T>(list.subList(i, Math.min(list.size(), i + groupSize))));
    }
    return groups;
  }
}
