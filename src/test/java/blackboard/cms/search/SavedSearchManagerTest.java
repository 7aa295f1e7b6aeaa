/*
 * Runs a saved search through its lifecycle using SavedSearchManager's static methods. A new
 * search with a properties map is saved and loaded by id, then changed and saved again. A second
 * search is added, both are queried by user and by search type, and finally they are deleted by id
 * and by user. A unique search type keeps the type query limited to the two searches made here.
 */
package blackboard.cms.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import java.util.Properties;

import org.junit.Test;

public class SavedSearchManagerTest
{
  @Test
  public void savedSearchIsStoredLoadedChangedAndDeleted() throws Exception
  {
    User user = TestHostData.user("searcher", "NONE");
    String type = TestHostData.unique("type");
    Properties data = new Properties();
    data.setProperty("keywords", "fractions and decimals");
    data.setProperty("path", "/courses/ma101");
    SavedSearch search = new SavedSearch();
    search.setUserId(user.getId());
    search.setTitle("Maths files");
    search.setSearchType(type);
    search.setSearchData(data);
    SavedSearchManager.save(search);

    SavedSearch loaded = SavedSearchManager.loadById(search.getId());
    assertEquals("Maths files", loaded.getTitle());
    // The loaded Properties equals the original, so the map round-trips key by key.
    assertEquals(data, loaded.getSearchData());
    assertEquals(user.getId(), loaded.getUserId());

    loaded.getSearchData().setProperty("keywords", "percent");
    loaded.setTitle("Percent files");
    // Saving an object that already has an id updates it rather than adding a third search, as the
    // counts of two below confirm.
    SavedSearchManager.save(loaded);
    SavedSearch second = new SavedSearch();
    second.setUserId(user.getId());
    second.setTitle("Everything");
    second.setSearchType(type);
    SavedSearchManager.save(second);
    assertEquals("percent", SavedSearchManager.loadById(search.getId()).getSearchData().getProperty("keywords"));
    assertEquals(2, SavedSearchManager.loadByUserId(user.getId()).size());
    assertEquals(2, SavedSearchManager.loadBySearchType(type).size());
    // A search saved without setSearchData loads back with an empty properties map, not null.
    assertTrue(SavedSearchManager.loadById(second.getId()).getSearchData().isEmpty());

    SavedSearchManager.deleteById(search.getId());
    assertNull(SavedSearchManager.loadById(search.getId()));
    // By now only the second search is left, so deleting by user removes it and the user's list is
    // empty.
    SavedSearchManager.deleteByUserId(user.getId());
    assertTrue(SavedSearchManager.loadByUserId(user.getId()).isEmpty());
  }
}
