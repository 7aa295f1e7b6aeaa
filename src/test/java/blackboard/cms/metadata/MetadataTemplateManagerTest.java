/*
 * Checks that metadata templates are saved, loaded by id and by key, listed by loadAll in the
 * order of their Position attribute, and deleted by key or by id. It also checks that a template
 * with a key containing a space, an empty key or a blank label is rejected with
 * PersistenceException and leaves nothing stored. Keys start with a unique tag so keys() ignores
 * templates from other tests or runs.
 */
package blackboard.cms.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import blackboard.cms.TestHostData;
import blackboard.persist.PersistenceException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MetadataTemplateManagerTest
{
  @Test
  public void templatesAreSavedLoadedByKeyListedByPositionAndDeleted() throws Exception
  {
    String tag = TestHostData.unique("tpl");
    // subject gets position 2 and level position 1, so loadAll is expected to list the level key
    // before the subject key.
    MetadataTemplate subject = template(tag + "_subject", "Subject", 2);
    template(tag + "_level", "Level", 1);
    assertEquals("Subject", MetadataTemplateManager.loadById(subject.getId()).getLabel());

    MetadataTemplate loaded = MetadataTemplateManager.loadByKey(tag + "_subject");
    loaded.setLabel("School subject");
    // Saving a loaded template changes the stored label rather than creating a second template
    // with the same key.
    MetadataTemplateManager.save(loaded);
    assertEquals("School subject", MetadataTemplateManager.loadByKey(tag + "_subject").getLabel());
    assertEquals("[" + tag + "_level, " + tag + "_subject]", keys(tag).toString());

    MetadataTemplateManager.deleteByKey(tag + "_level");
    MetadataTemplateManager.deleteById(subject.getId());
    // Deleting by key and by id both work, and a deleted key loads as null.
    assertNull(MetadataTemplateManager.loadByKey(tag + "_subject"));
    assertEquals(0, keys(tag).size());
  }

  @Test
  public void templateNeedsAKeyWithoutSpacesAndALabel() throws Exception
  {
    String tag = TestHostData.unique("bad");
    // The three cases are a key with a space, an empty key, and a label of only a space.
    for (String[] keyAndLabel : new String[][] { { tag + " key", "Label" }, { "", "Label" }, { tag, " " } })
    {
      try
      {
        template(keyAndLabel[0], keyAndLabel[1], 1);
        fail("saved a template with key '" + keyAndLabel[0] + "' and label '" + keyAndLabel[1] + "'");
      }
      catch (PersistenceException expected)
      {
        // A rejected save leaves no template under that key.
        assertNull(MetadataTemplateManager.loadByKey(keyAndLabel[0]));
      }
    }
  }

  private static MetadataTemplate template(String key, String label, int position) throws Exception
  {
    MetadataTemplate t = new MetadataTemplate();
    t.setKey(key);
    t.setLabel(label);
    // Position is kept as an integer attribute, and loadAll orders by it.
    t.getBbAttributes().setInteger("Position", position);
    // save assigns the template's id, which the test later uses with loadById and deleteById.
    MetadataTemplateManager.save(t);
    return t;
  }

  /** The keys of the templates of the tag, in the order loadAll gives them. */
  private static List<String> keys(String tag) throws Exception
  {
    List<String> keys = new ArrayList<String>();
    for (MetadataTemplate t : MetadataTemplateManager.loadAll())
    {
      if (t.getKey().startsWith(tag))
      {
        keys.add(t.getKey());
      }
    }
    return keys;
  }
}
