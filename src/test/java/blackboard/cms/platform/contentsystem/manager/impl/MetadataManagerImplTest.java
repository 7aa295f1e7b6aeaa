/*
 * Checks MetadataManagerImpl in two ways as a logged-in test user: metadata saved on a file in the
 * user's home directory is read back through the metadata factory and logged as a change, and
 * values picked from a form field for a course content file are saved and then rendered. A custom
 * attribute is defined first, and a form with one field bound to it is inserted by SQL. Rendering
 * is expected to escape markup in the values in both the tabular and condensed styles.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImplTest.count;
import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.metadata.MetadataAttributeUtil;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.data.content.ContentFile;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.manager.MetadataManager.ContentArea;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

public class MetadataManagerImplTest
{
  @Test
  public void savesMetadataOnAFileAndShowsPickedMetadataOfACourseFile() throws Exception
  {
    // A unique attribute name keeps reruns against the same database from clashing with an earlier
    // definition.
    String attribute = TestHostData.unique("audience");
    MetadataAttributeUtil.createCustomDefinition(attribute, "Audience", BridelinMetadata.DATA_TYPE,
                                                 ValueType.ShortString, "", false, false, true);
    User user = TestHostData.user("describer", "NONE");
    // Every call below runs as this user; leave() in finally ends the session even when an
    // assertion fails.
    TestHostData.enter(user, null);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      // ThrowError makes the test fail rather than rename if "intro.txt" already exists in the
      // fresh home directory.
      Resource file = cs.getDocumentManagerEx().createFile(home, "intro.txt", DocumentManagerImplTest.text("i"),
                                                           DuplicateFileHandling.ThrowError);
      MetadataManagerImpl metadata = (MetadataManagerImpl) cs.getMetadataManager();
      Properties props = new Properties();
      props.setProperty(attribute, "first year");
      metadata.saveMetadata(props, file.getPermanentId());
      // Reading back through MetadataManagerFactory, not the manager that saved it, shows the
      // value reached storage.
      BridelinMetadata saved = MetadataManagerFactory.getInstance().load(file.getPermanentId());
      assertEquals("first year",
                   MetadataManagerFactory.getInstance().convertToProperties(saved).getProperty(attribute));
      // the storage server told the metadata statistics listener
      assertEquals(1, count("select count(*) from cms_metadata_changes where location = '" + file.getLocation()
                            + "' and name = 'blackboard.com:" + attribute + "'"));

      // values picked from a metadata form for a file of course content, shown as saved, as text and not markup
      TestHost.sql("insert into form (pk1, title) values (form_seq.nextval, 'Describe')",
                   "insert into form_field (pk1, form_pk1, label, persistent_label, attribute_name) values "
                   + "(form_field_seq.nextval, form_seq.currval, 'Audience', 'Audience', '" + attribute + "')");
      // The field id is "_<pk1>_1" built from the highest form_field key, which is the row just
      // inserted as long as nothing else inserts at the same time; a pk1 of 42 gives "_42_1".
      String fieldId = "_" + count("select max(pk1) from form_field") + "_1";
      // Taking the next files sequence value gives an id no existing content file uses, so the
      // saved values belong to this test only.
      Id contentFileId = Id.generateId(ContentFile.DATA_TYPE, count("select files_seq.nextval from dual"));
      // The value carries markup on purpose so the display checks can show it escaped.
      metadata.saveMetadataAndUserPreferences(Collections.singletonMap(fieldId, "first <i>year</i>"), contentFileId, "false",
                                              "tabular", ContentArea.COURSECONTENT);
      // The "tabular" style chosen at save time is expected to be applied when the metadata is
      // shown, with "<i>" escaped to "&lt;i&gt;".
      assertEquals("<div class='md_tabular'><p><span>Audience:</span>first &lt;i&gt;year&lt;/i&gt;</p></div>",
                   metadata.displayMetadata(contentFileId, "report.doc", ContentArea.COURSECONTENT));
      // The condensed rendering is expected to put a space after the label, which the tabular one
      // does not.
      assertEquals(true, metadata.renderStatic(Collections.singletonMap(fieldId, "<b>first</b> year"), "condensed")
                                 .toString().contains("Audience:</span> &lt;b&gt;first&lt;/b&gt; year</p>"));
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
