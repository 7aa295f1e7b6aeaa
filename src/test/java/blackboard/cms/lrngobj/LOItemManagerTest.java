/*
 * Exercises saving, loading and deleting catalogue items and categories through LOItemManager,
 * LOCategoryManager and LOCategoryTree against the shared database. Each test puts a unique tag in
 * front of every title, and the titles() helper and the top-level loop filter by that tag, so rows
 * from other tests do not affect the assertions. category() and item() save new objects, and later
 * loads use the id each object has after save().
 */
package blackboard.cms.lrngobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class LOItemManagerTest
{
  @Test
  public void catalogueItemIsSubmittedApprovedListedAndDeleted() throws Exception
  {
    // The tag keeps this test's rows apart from others in the same tables.
    String tag = TestHostData.unique("lo");
    User submitter = TestHostData.user("losub", "NONE");
    LOCategory category = category(tag + " Maths", null);

    LOItem item = new LOItem();
    item.setTitle(tag + " Fractions");
    item.setDescription("Parts of a whole");
    item.setFileEntryPath("/institution/" + tag + "/fractions.html");
    item.setSubmitterId(submitter.getId());
    item.setCategoryId(category.getId());
    item.setSubmittedDate(Calendar.getInstance());
    item.setAvailableInternalInd(true);
    LOItemManager.save(item);

    LOItem loaded = LOItemManager.loadById(item.getId());
    assertEquals(tag + " Fractions", loaded.getTitle());
    // No status was set before saving, yet the loaded item is expected to be PENDING.
    assertEquals(LOItem.Status.PENDING, loaded.getStatus());
    assertEquals(submitter.getId(), loaded.getSubmitterId());
    assertTrue(loaded.getAvailableInternalInd());
    // The pending count is limited to this test's category, so it holds only this item.
    assertEquals(1, LOItemManager.loadByCategoryIdAndStatus(category.getId(), LOItem.Status.PENDING).size());

    loaded.setStatus(LOItem.Status.APPROVED);
    loaded.setApprovedDate(Calendar.getInstance());
    LOItemManager.save(loaded);
    assertEquals(LOItem.Status.APPROVED, LOItemManager.loadById(item.getId()).getStatus());
    // Loading by category and loading by file entry path are expected to give the same titles.
    assertEquals(titles(LOItemManager.loadByCategoryId(category.getId())),
                 titles(LOItemManager.loadByFileEntryPath("/institution/" + tag + "/fractions.html")));
    // Once approved, the item no longer counts as pending in its category.
    assertTrue(LOItemManager.loadByCategoryIdAndStatus(category.getId(), LOItem.Status.PENDING).isEmpty());

    LOItemManager.deleteById(item.getId());
    // loadById is expected to return null for a deleted id rather than throw.
    assertNull(LOItemManager.loadById(item.getId()));
    assertTrue(LOItemManager.loadByCategoryId(category.getId()).isEmpty());
  }

  @Test
  public void searchesFindOnlyApprovedItemsWhateverTheCase() throws Exception
  {
    // A mixed-case tag lets the searches below check matching that ignores case.
    String tag = TestHostData.unique("Lo");
    item(tag + " Algebra basics", "x^2", LOItem.Status.APPROVED, null);
    item(tag + " Algebra drafts", "y^2", LOItem.Status.PENDING, null);
    item(tag + " Geometry", "Uses ALGEBRA too", LOItem.Status.REJECTED, null);
    item(tag + " Trigonometry", "algebra of angles", LOItem.Status.APPROVED, null);

    // The title-prefix search uses an upper-cased tag and a lower-case "algebra". Only the
    // approved "basics" item is expected, because "drafts" is pending.
    assertEquals("[" + tag + " Algebra basics]",
                 titles(LOItemManager.loadWhereTitleStartsWith(tag.toUpperCase() + " algebra")).toString());
    // The record-data search by lower-cased tag is filtered to items mentioning algebra. Geometry
    // is rejected and drafts is pending, which leaves basics and Trigonometry.
    assertEquals("[" + tag + " Algebra basics, " + tag + " Trigonometry]",
                 titles(LOItemManager.loadWhereRecordDataContains(tag.toLowerCase()), "algebra").toString());
    assertEquals("[" + tag + " Geometry]", titles(LOItemManager.loadByStatus(LOItem.Status.REJECTED), tag).toString());
    // None of the four items has a category, so all four are uncategorized; two of them are
    // approved.
    assertEquals(4, titles(LOItemManager.loadUncategorized(), tag).size());
    assertEquals(2, titles(LOItemManager.loadUncategorizedByStatus(LOItem.Status.APPROVED), tag).size());
  }

  @Test
  public void categoryTreeHoldsTopLevelAndChildCategoriesByTitle() throws Exception
  {
    String tag = TestHostData.unique("tree");
    LOCategory science = category(tag + " Science", null);
    LOCategory arts = category(tag + " Arts", null);
    LOCategory physics = category(tag + " Physics", science);
    LOCategory biology = category(tag + " Biology", science);

    LOCategoryTree tree = LOCategoryTree.loadTree();
    List<String> top = new ArrayList<String>();
    for (LOCategory c : tree.getTopLevelCategories())
    {
      // Other tests' top-level categories share the table, so only this tag's titles are kept.
      if (c.getTitle().startsWith(tag))
      {
        top.add(c.getTitle());
      }
    }
    // The loop does not sort, so the tree is expected to give top-level categories in title order:
    // Arts before Science.
    assertEquals("[" + tag + " Arts, " + tag + " Science]", top.toString());
    List<String> children = new ArrayList<String>();
    for (LOCategory c : tree.getCategoriesByParentId(science.getId()))
    {
      children.add(c.getTitle());
    }
    // Children are expected in title order too: Biology before Physics.
    assertEquals("[" + tag + " Biology, " + tag + " Physics]", children.toString());
    assertTrue(tree.getCategoriesByParentId(arts.getId()).isEmpty());
    assertEquals(science.getId(), tree.getCategoryById(physics.getId()).getParentId());
    assertEquals(2, LOCategoryManager.loadByParentId(science.getId()).size());
    assertEquals(tag + " Biology", LOCategoryManager.loadById(biology.getId()).getTitle());

    item(tag + " Optics", "light", LOItem.Status.APPROVED, physics);
    // Deleting Physics is expected to leave Science one child and to drop the item Optics from
    // lookups by Physics.
    LOCategoryManager.deleteById(physics.getId());
    assertEquals(1, LOCategoryManager.loadByParentId(science.getId()).size());
    assertTrue(LOItemManager.loadByCategoryId(physics.getId()).isEmpty());
    // The count is a lower bound, because other tests' top-level categories are in the same table.
    assertTrue(LOCategoryManager.loadTopLevel().size() >= 2);
  }

  private static LOCategory category(String title, LOCategory parent) throws Exception
  {
    LOCategory c = new LOCategory();
    c.setTitle(title);
    // A null parent leaves the parent id unset, which makes the category top-level.
    if (parent != null)
    {
      c.setParentId(parent.getId());
    }
    LOCategoryManager.save(c);
    return c;
  }

  private static void item(String title, String keywords, LOItem.Status status, LOCategory category) throws Exception
  {
    LOItem item = new LOItem();
    item.setTitle(title);
    item.setKeywords(keywords);
    item.setStatus(status);
    if (category != null)
    {
      item.setCategoryId(category.getId());
    }
    LOItemManager.save(item);
  }

  private static List<String> titles(List<LOItem> items)
  {
    // An empty text matches every item, because contains("") is always true.
    return titles(items, "");
  }

  /** The titles of the items whose title or keywords contain the text (case-insensitively), sorted. */
  private static List<String> titles(List<LOItem> items, String text)
  {
    List<String> titles = new ArrayList<String>();
    for (LOItem item : items)
    {
      // Title and keywords are joined before matching, so null keywords show up as "null" and a
      // match may run across both.
      if ((item.getTitle() + item.getKeywords()).toLowerCase().contains(text.toLowerCase()))
      {
        titles.add(item.getTitle());
      }
    }
    // Sorting makes the assertions independent of the order the loads return.
    java.util.Collections.sort(titles);
    return titles;
  }
}
