/*
 * Checks the metadata picker: parsing a "fieldId:value#fieldId:value" string into a map, and
 * saving the values together with a per-area user preference for an item id. The values are then
 * loaded back either as values kept in step with a form or as static values. It also checks an XML
 * round trip, where the imported preference is stored in the area chosen by the item's data type.
 * Items are never created; the tests use made-up ids of a data type, numbered from a counter so
 * that tests and runs do not share them.
 */
package blackboard.cms.metadatapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.metadatapicker.service.MetadataPickerManager;
import blackboard.cms.metadatapicker.service.MetadataPickerManagerFactory;
import blackboard.data.content.ContentFile;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference.FormatType;
import blackboard.platform.contentsystem.manager.MetadataManager.ContentArea;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbPersister;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetadataPickerManagerTest
{
  private static final MetadataPickerManager PICKER = MetadataPickerManagerFactory.getInstance();
  /**
   * The starting point comes from the clock modulo 1,000,000, so separate runs are unlikely to
   * reuse pk1 values. Each id() call increments it under the class lock.
   */
  private static int _nextPk1 = (int) (System.currentTimeMillis() % 1000000);

  @Test
  public void pickedValuesOfACourseFileAreSavedWithThePreferenceAndLoaded() throws Exception
  {
    String tag = TestHostData.unique("pick");
    Form form = form(tag);
    Field subject = field(form, tag + " Subject");
    Field level = field(form, tag + " Level");
    Id file = id(ContentFile.DATA_TYPE);

    // The level entry ends right after its colon; parseAndStrip keeps it with an empty string
    // value instead of dropping it.
    Map<String, String> values = PICKER.parseAndStrip(subject.getId().toExternalString() + ":Maths#"
                                                      + level.getId().toExternalString() + ":");
    assertEquals("", values.get(level.getId().toExternalString()));
    // true keeps the values in step with the form, and "tabular" is expected to map to
    // FormatType.TABULAR.
    PICKER.saveMetadataAndUserPreferences(values, file, true, "tabular", ContentArea.COURSECONTENT);

    MetadataPickerUserPreference pref = PICKER.getUserPreference(file, ContentArea.COURSECONTENT);
    assertEquals(FormatType.TABULAR, pref.getMetadataFormat());
    assertTrue(pref.getInSynch());
    // Values come back under the field labels; level is listed with an empty value.
    assertEquals("[" + tag + " Level=, " + tag + " Subject=Maths]",
                 labelled(PICKER.getAttrAndValues(file, ContentArea.COURSECONTENT)));
    // Preferences are stored per content area, so the same file has none for the discussion board.
    assertNull(PICKER.getUserPreference(file, ContentArea.DISCUSSIONBOARD));
  }

  @Test
  public void valuesNotKeptInStepWithTheFormKeepTheFieldNameAndAreOnlyStatic() throws Exception
  {
    String tag = TestHostData.unique("static");
    Field subject = field(form(tag), tag + " Subject");
    Id file = id(ContentFile.DATA_TYPE);
    // false stores the values as not in step with the form, with the "condensed" format.
    PICKER.saveMetadataAndUserPreferences(PICKER.parseAndStrip(subject.getId().toExternalString() + ":Art"), file,
                                          false, "condensed", ContentArea.COURSECONTENT);

    MetadataPickerUserPreference pref = PICKER.getUserPreference(file, ContentArea.COURSECONTENT);
    assertEquals(FormatType.CONDENSED, pref.getMetadataFormat());
    assertFalse(pref.getInSynch());
    // Values not kept in step are absent from getAttrAndValues and only returned by
    // getStaticAttrAndValues. There they carry the field's label, with a space, not its underscore
    // attribute name, and no valid field id.
    assertTrue(PICKER.getAttrAndValues(file, ContentArea.COURSECONTENT).isEmpty());
    List<MetadataPickerAttributeValues> stored = PICKER.getStaticAttrAndValues(file, ContentArea.COURSECONTENT);
    assertEquals("[" + tag + " Subject=Art]", labelled(stored));
    assertFalse(Id.isValid(stored.get(0).getFieldId()));
  }

  @Test
  public void importedPreferenceGoesToTheAreaOfItsItemsType() throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    MetadataPickerUserPreference exported = new MetadataPickerUserPreference();
    exported.setMetadataFormat(FormatType.CONDENSED);
    MetadataPickerAttributeValues value = new MetadataPickerAttributeValues();
    value.setAttributeName("Keywords");
    value.setAttributeValue("triangles;angles");
    List<MetadataPickerAttributeValues> exportedValues = new ArrayList<MetadataPickerAttributeValues>();
    exportedValues.add(value);
    Element root = doc.createElement("METADATA");
    doc.appendChild(root);
    // The preference and the value list are written as children of one METADATA root, and the
    // loader reads both back from that root.
    root.appendChild(MetadataPickerManagerFactory.getXmlPersister().persist(exported, doc));
    root.appendChild(MetadataPickerManagerFactory.getXmlPersister().persist(exportedValues, doc));

    MetadataPickerUserPreference imported = MetadataPickerManagerFactory.getXmlLoader()
        .loadMetadataPickerUserPreference(root);
    List<IMetadataPickerAttributeValues> importedValues = new ArrayList<IMetadataPickerAttributeValues>();
    // The loader's list is untyped, so each element is cast to the interface the save call
    // expects.
    for (Object o : MetadataPickerManagerFactory.getXmlLoader().loadMetadataPickerAttributeValues(root))
    {
      importedValues.add((IMetadataPickerAttributeValues) o);
    }
    Id attachment = id(MessageAttachment.DATA_TYPE);
    // The item is a message attachment, so the imported preference and values are expected under
    // the discussion board area and nothing under course content.
    PICKER.saveMetadataAndUserPreferences(imported, importedValues, attachment);

    assertNull(PICKER.getUserPreference(attachment, ContentArea.COURSECONTENT));
    assertEquals(FormatType.CONDENSED, PICKER.getUserPreference(attachment, ContentArea.DISCUSSIONBOARD).getMetadataFormat());
    assertEquals("[Keywords=triangles;angles]",
                 labelled(PICKER.getStaticAttrAndValues(attachment, ContentArea.DISCUSSIONBOARD)));
  }

  private static String labelled(List<MetadataPickerAttributeValues> values)
  {
    List<String> list = new ArrayList<String>();
    for (MetadataPickerAttributeValues v : values)
    {
      // A null value is shown as empty, and sorting makes the string independent of the order the
      // manager returns values in.
      list.add(v.getAttributeName() + "=" + (v.getAttributeValue() == null ? "" : v.getAttributeValue()));
    }
    java.util.Collections.sort(list);
    return list.toString();
  }

  /** The id of an item of the type (a file of course content, a message attachment, ...) no other test uses. */
  private static synchronized Id id(blackboard.persist.DataType type) throws Exception
  {
    // An id of the form "_N_1" for the type, with N from the shared counter.
    return Id.generateId(type, "_" + (++_nextPk1) + "_1");
  }

  private static Form form(String title) throws Exception
  {
    Form form = new Form();
    form.setTitle(title);
    form.setEntityDataType(BridelinMetadata.DATA_TYPE);
    form.setIsSystemAvailable(true);
    FormDbPersister.Default.getInstance().persist(form);
    return form;
  }

  private static Field field(Form form, String label) throws Exception
  {
    Field field = new Field();
    field.setFormId(form.getId());
    field.setLabel(label);
    field.setPersistentLabel(label);
    // Spaces in the label become underscores in the attribute name, for example "x Subject"
    // becomes "x_Subject".
    field.setAttributeName(label.replace(' ', '_'));
    field.setFieldType(Field.FieldType.Text);
    FieldDbPersister.Default.getInstance().persist(field);
    return field;
  }
}
