/*
 * Checks which forms are offered for a content-system entry. A system-available form is offered
 * everywhere until it is associated with folders. After that it is offered only in those folders
 * and below them, and disassociating it restores the wider offer. It also checks that an entry
 * reports metadata entries once a value is saved for the form's attribute. Form titles start with
 * a unique tag so that titles() ignores forms left by other tests or runs. The form and id helpers
 * are package-visible and MetadataManagerTest reuses id.
 */
package blackboard.cms.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbPersister;

import com.bridelin.security.api.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSFormManagerTest
{
  private static final CSFormManager FORMS = CSFormManagerFactory.getInstance();

  @Test
  public void formIsOfferedInTheFoldersItIsAssociatedWithAndBelowThem() throws Exception
  {
    String tag = TestHostData.unique("form");
    User user = TestHostData.user("forms", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      docs.createFolder(home, "maths");
      docs.createFolder(home, "art");
      docs.createFile(home + "/maths", "a.txt", new ByteArrayInputStream("a".getBytes("UTF-8")),
                      DuplicateFileHandling.ThrowError);
      String maths = id(home + "/maths");
      String file = id(home + "/maths/a.txt");
      String art = id(home + "/art");
      Form form = form(tag + " Maths form", tag + "_subject");
      // Before any association, the system-available form is offered even in an unrelated folder.
      assertTrue(titles(FORMS.loadAvailableFormsByEntityId(art), tag).contains(tag + " Maths form"));

      // Associating the form with the maths folder narrows the offer: the file inside maths and
      // maths itself get it, while art no longer does.
      FORMS.associateFormWithEntities(form.getId(), Arrays.asList(maths));
      assertEquals("[" + tag + " Maths form]", titles(FORMS.loadAvailableFormsByEntityId(file), tag).toString());
      assertEquals("[" + tag + " Maths form]", titles(FORMS.loadAvailableFormsByEntityId(maths), tag).toString());
      assertEquals("[]", titles(FORMS.loadAvailableFormsByEntityId(art), tag).toString());
      List<Resource> associated = FORMS.loadAssociatedEntities(form.getId());
      assertEquals(1, associated.size());
      assertEquals(home + "/maths", associated.get(0).getLocation());
      // The count matches the single associated folder.
      assertEquals(1, FORMS.loadFormEditableObjectsCount(form.getId()));

      Context ctx = BridelinContextUtil.getContext();
      // The file has no metadata entries until a value is saved for the attribute that the form's
      // field uses.
      assertFalse(FORMS.hasMetadataEntries(TestHostData.entry(home + "/maths/a.txt"), ctx));
      MetadataManagerFactory.getInstance().saveProperty(file, tag + "_subject", "Fractions");
      assertTrue(FORMS.hasMetadataEntries(TestHostData.entry(home + "/maths/a.txt"), ctx));

      FORMS.disassociateFormFromEntities(form.getId());
      assertTrue(FORMS.loadAssociatedEntities(form.getId()).isEmpty());
      assertTrue(titles(FORMS.loadAvailableFormsByEntityId(art), tag).contains(tag + " Maths form"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** A form for content-system entries, available to all, with one text field for the attribute. */
  static Form form(String title, String attribute) throws Exception
  {
    // The attribute definition is created before the field, so the field's attribute name refers
    // to a definition that exists.
    MetadataAttributeUtil.createCustomDefinition(attribute, attribute, BridelinMetadata.DATA_TYPE,
        blackboard.persist.metadata.PropertyAttributeDefinition.ValueType.ShortString, "", false, false, true);
    Form form = new Form();
    form.setTitle(title);
    form.setEntityDataType(BridelinMetadata.DATA_TYPE);
    form.setIsSystemAvailable(true);
    // The form is persisted first so that getId has a value for the field's form id.
    FormDbPersister.Default.getInstance().persist(form);
    Field field = new Field();
    field.setFormId(form.getId());
    field.setLabel(attribute);
    field.setPersistentLabel(attribute);
    field.setAttributeName(attribute);
    field.setFieldType(Field.FieldType.Text);
    FieldDbPersister.Default.getInstance().persist(field);
    return form;
  }

  /**
   * TestHostData.entry gives null for a missing path (see the other test's assertNull), so this
   * throws NullPointerException if the path was never created.
   */
  static String id(String path) throws Exception
  {
    return TestHostData.entry(path).getEntryID();
  }

  /**
   * Keeps only titles starting with the tag, in the order the manager returned them, so the string
   * comparisons see just this test's forms.
   */
  private static List<String> titles(List<Form> forms, String tag)
  {
    List<String> titles = new ArrayList<String>();
    for (Form form : forms)
    {
      if (form.getTitle().startsWith(tag))
      {
        titles.add(form.getTitle());
      }
    }
    return titles;
  }
}
