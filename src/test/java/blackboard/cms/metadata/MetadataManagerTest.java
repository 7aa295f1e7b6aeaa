/*
 * Checks saving and loading the metadata of single entries, and how a folder's metadata reaches
 * its contents under the FOLDER_CONTENTS and FOLDER_CONTENTS_FULL options. Each test creates its
 * own uniquely named attribute definition so values from other tests cannot interfere. The folder
 * and file helpers create entries in the user's home and return their paths, and
 * CSFormManagerTest.id turns those paths into entry ids for the manager calls.
 */
package blackboard.cms.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.user.User;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class MetadataManagerTest
{
  private static final MetadataManager METADATA = MetadataManagerFactory.getInstance();

  @Test
  public void metadataOfAFileIsSavedLoadedAndChanged() throws Exception
  {
    String subject = attribute("subject");
    User user = TestHostData.user("meta", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String file = CSFormManagerTest.id(file(folder(BridelinUserDir.createUserDirectory(user), "unit"), "a.txt"));
      BridelinMetadata md = METADATA.load(file);
      // A newly defined attribute has no value on a new file.
      assertNull(md.getBbAttributes().getString(subject));

      md.getBbAttributes().setString(subject, "Maths");
      METADATA.save(md, file);
      assertEquals("Maths", METADATA.load(file).getBbAttributes().getString(subject));
      // loadProperty reads the one value saved through the whole-object save.
      assertEquals("Maths", METADATA.loadProperty(file, subject));

      METADATA.saveProperty(file, subject, "Algebra");
      // convertToProperties exposes each attribute under its name.
      assertEquals("Algebra", METADATA.convertToProperties(METADATA.load(file)).getProperty(subject));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void folderMetadataReachesItsContentsAsTheFolderOptionSays() throws Exception
  {
    String subject = attribute("topic");
    User user = TestHostData.user("metafolder", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String unitPath = folder(BridelinUserDir.createUserDirectory(user), "unit");
      String unit = CSFormManagerTest.id(unitPath);
      String f1 = CSFormManagerTest.id(file(unitPath, "f1.txt"));
      String week = CSFormManagerTest.id(folder(unitPath, "week"));
      String f2 = CSFormManagerTest.id(file(unitPath + "/week", "f2.txt"));

      // With FOLDER_CONTENTS the value is expected to reach only the direct child f1 and not the
      // subfolder week or f2 inside it. That gives "Geometry|Geometry||" for unit, f1, week and
      // f2, with empty strings for the entries without a value.
      METADATA.saveProperty(unit, "metadata_option", MetadataManager.Options.FOLDER_CONTENTS.name());
      METADATA.saveProperty(unit, subject, "Geometry");
      assertEquals("Geometry|Geometry||", values(subject, unit, f1, week, f2));
      // Folder defaults hold the option's value only for the folder it was set on; week has none.
      assertEquals("Geometry", METADATA.convertToProperties(METADATA.loadFolderDefaults(
          TestHostData.entry(unitPath))).getProperty(subject));
      assertNull(METADATA.convertToProperties(METADATA.loadFolderDefaults(
          TestHostData.entry(unitPath + "/week"))).getProperty(subject));

      BridelinMetadata md = METADATA.load(unit);
      md.getBbAttributes().setString(subject, "Shapes");
      // FOLDER_CONTENTS_FULL carries the value to every descendant, so unit, f1, week and f2 all
      // read "Shapes".
      METADATA.save(md, unit, MetadataManager.Options.FOLDER_CONTENTS_FULL);
      assertEquals("Shapes|Shapes|Shapes|Shapes", values(subject, unit, f1, week, f2));

      METADATA.saveProperty(f2, subject, "Angles");
      Properties merged = METADATA.convertToProperties(Arrays.asList(METADATA.load(f1), METADATA.load(f2)));
      // f1 has "Shapes" and f2 now has "Angles", so merging them yields the COLLISION marker.
      // Merging f1 with week, which both hold "Shapes", yields that value.
      assertEquals(MetadataManager.COLLISION, merged.getProperty(subject));
      merged = METADATA.convertToProperties(Arrays.asList(METADATA.load(f1), METADATA.load(week)));
      assertEquals("Shapes", merged.getProperty(subject));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** A new text attribute of content-system entries. */
  private static String attribute(String prefix) throws Exception
  {
    String name = TestHostData.unique(prefix);
    MetadataAttributeUtil.createCustomDefinition(name, name, BridelinMetadata.DATA_TYPE,
        PropertyAttributeDefinition.ValueType.ShortString, "", false, false, true);
    return name;
  }

  private static String values(String attribute, String... ids) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (String id : ids)
    {
      // The separator is skipped while the builder is still empty, so an empty first value also
      // drops the next "|". For example, values "", "A" give "A" rather than "|A", and a null
      // value would print as "null".
      sb.append(sb.length() == 0 ? "" : "|").append(METADATA.loadProperty(id, attribute));
    }
    return sb.toString();
  }

  private static String folder(String parent, String name) throws Exception
  {
    ((DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()).createFolder(parent, name);
    return parent + "/" + name;
  }

  /**
   * The file's content is its own name, and ThrowError makes a second file with the same name in
   * the folder fail.
   */
  private static String file(String folder, String name) throws Exception
  {
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
        .createFile(folder, name, new ByteArrayInputStream(name.getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
    return folder + "/" + name;
  }
}
