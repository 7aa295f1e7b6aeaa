package blackboard.cms.lrngobj;

import blackboard.base.GenericFieldComparator;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class models the entire category tree.
 *
 */
@PublicAPI
public final class LOCategoryTree
{
  /**
   * TreeSet also uses this comparator to decide equality. If two siblings' titles compare equal,
   * only the first one added stays in the set, while _catById still holds both.
   */
  private static final Comparator<LOCategory> CATEGORY_TITLE_COMPARATOR =
        new GenericFieldComparator("getTitle", LOCategory.class);

  private final SortedSet<LOCategory> _topLevelCats = new TreeSet<LOCategory>(CATEGORY_TITLE_COMPARATOR);
  private final Map<Id, SortedSet<LOCategory>> _childrenCatsByParentId = new HashMap<Id, SortedSet<LOCategory>>();
  private final Map<Id, LOCategory> _catById = new HashMap<Id, LOCategory>();

  /**
   * The tree is built in one pass, and the order of allCats does not matter. Children are grouped
   * under their parent Id whether or not the parent has been seen yet. A category whose parent is
   * absent from the list is still stored, but it cannot be reached from the top level.
   */
  private LOCategoryTree(List<LOCategory> allCats)
  {
    Iterator<LOCategory> itr = allCats.iterator();
    while (itr.hasNext()) {
      LOCategory cat = itr.next();
      _catById.put(cat.getId(), cat);

      if (cat.getParentId().isSet()) {
        SortedSet<LOCategory> children = _childrenCatsByParentId.get(cat.getParentId());
        if (children == null) {
          children = new TreeSet<LOCategory>(CATEGORY_TITLE_COMPARATOR);
          _childrenCatsByParentId.put(cat.getParentId(), children);
        }
        children.add(cat);
      }
      else {
        _topLevelCats.add(cat);
      }
    }
  }

  /**
   * Loads an <code>LOCategoryTree</code> from the database.
   * 
   * @return An <code>LOCategoryTree</code>
   * @throws PersistenceException
   */
  public static LOCategoryTree loadTree() throws PersistenceException
  {
    List<LOCategory> allCats = LOCategoryManager.loadByAll();
    return new LOCategoryTree(allCats);
  }

  /**
   * Returns the top-level <code>LOCategory</code> objects in this tree.
   * 
   * @return The top-level <code>LOCategory</code> objects in this tree.
   */
  public SortedSet<LOCategory> getTopLevelCategories()
  {
    // This returns the live set, not a copy, so changes made by the caller alter the tree.
    return _topLevelCats;
  }

  /**
   * Returns the <code>LOCategory</code> of this tree that have the given Id
   * as their <i>parent</i> category Id or the empty set if no such
   * <code>LOCategory</code> objects exist in this tree.
   * 
   * @return The <code>LOCategory</code> objects in this tree that have the
   *         given <code>id</code> as their parent category Id.
   */
  public SortedSet<LOCategory> getCategoriesByParentId(Id parentId)
  {
    SortedSet<LOCategory> sortedSet = _childrenCatsByParentId.get(parentId);
    if (sortedSet == null) {
      // This is a fresh empty set that is never stored in the map. Adding to it leaves the tree
      // unchanged, unlike the sets returned for parents that have children.
      sortedSet = new TreeSet<LOCategory>(CATEGORY_TITLE_COMPARATOR);
    }
    return sortedSet;
  }

  /**
   * Returns the <code>LOCategory</code> with the given Id or
   * <code>null</code> if no such <code>LOCategory</code> exists in this tree.
   * 
   * @return The <code>LOCategory</code> in this tree that has the
   *         given <code>id</code>.
   */
  public LOCategory getCategoryById(Id id)
  {
    return _catById.get(id);
  }

}
