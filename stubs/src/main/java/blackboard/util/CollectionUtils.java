/*
 * Stand-in of the course-management server's collection helpers.
 */
package blackboard.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

  /** Whether both hold the same elements, each the same number of times. */
  public static boolean isEqualCollection(Collection<?> a, Collection<?> b)
  {
    if (a.size() != b.size())
    {
      return false;
    }
    return counts(a).equals(counts(b));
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

  private static Map<Object, Integer> counts(Collection<?> c)
  {
    Map<Object, Integer> counts = new HashMap<Object, Integer>();
    for (Object o : c)
    {
      Integer n = counts.get(o);
      counts.put(o, n == null ? 1 : n + 1);
    }
    return counts;
  }
}
