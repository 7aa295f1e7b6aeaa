/*
 * Saves HTML artifacts in an instructor's course home folder through the shared ArtifactManager
 * and checks, through the storage server, which files appear. Each test creates its own instructor
 * and course, finds the course home in that context, then enters the instructor's context again
 * with or without the course, because results differ: outside a course a save returns an empty id
 * and writes nothing. Embedding is written as a token around an artifact id, and the tests expect
 * it resolved on request and refused when it would form a cycle.
 */
package blackboard.cms.artifact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import org.junit.Test;

public class ArtifactManagerTest
{
  private static final ArtifactManager ARTIFACTS = ArtifactManagerFactory.getInstance();

  @Test
  public void artifactIsSavedInACourseLoadedRenamedAndRefusedWithoutTheLicenceOutsideCourses() throws Exception
  {
    User teacher = TestHostData.user("art", "NONE");
    Course course = TestHostData.course("art");
    TestHostData.enrol(course, teacher, "INSTRUCTOR");
    String home = courseHome(teacher, course);

    TestHostData.enter(teacher, null);
    try
    {
      assertEquals("", ARTIFACTS.save(new BaseArtifact("Notes", home, "html", "<p>x</p>", null)));
      assertNull(TestHostData.entry(home + "/Notes.html"));
      // Text holding a metadata token rather than an artifact token is expected back unchanged.
      String text = "<p>@X@metadata_a:b#TABULAR#/xid-1_1@X@</p>";
      assertEquals(text, ARTIFACTS.getMetadataAttributesContent(text));
    }
    finally
    {
      TestHostData.leave();
    }

    TestHostData.enter(teacher, course);
    try
    {
      // In the course, the returned id is the storage entry id of the new file, named from the
      // artifact name plus its extension.
      String id = ARTIFACTS.save(new BaseArtifact("Notes", home, "html", "<p>x</p>", null));
      assertEquals(id, TestHostData.entry(home + "/Notes.html").getEntryID());
      BaseArtifact loaded = ARTIFACTS.getFormattedArtifactById(id, false);
      // Loading reports the file name with extension, the folder, the content and the type HTML
      // that matches the "html" extension.
      assertEquals("Notes.html|" + home + "|<p>x</p>|HTML", loaded.getName() + "|" + loaded.getPath() + "|"
                   + loaded.getContent() + "|" + loaded.getType());
      assertEquals(ArtifactType.HTML, ARTIFACTS.getArtifactType(id));

      // Saving with the existing id and a new name keeps the id, removes Notes.html and writes
      // Notes v2.html with the new content.
      assertEquals(id, ARTIFACTS.save(new BaseArtifact("Notes v2", home, "html", "<p>y</p>", id)));
      assertNull(TestHostData.entry(home + "/Notes.html"));
      assertEquals("<p>y</p>", ARTIFACTS.getResolvedFileContent(home + "/Notes v2.html"));
      // For tools, the result is the embedding token of the new file's entry id rather than the
      // bare id.
      String tool = ARTIFACTS.saveArtifactForTools(new BaseArtifact("Tool", home, "html", "t", null));
      assertEquals(token(TestHostData.entry(home + "/Tool.html").getEntryID()), tool);
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void embeddedArtifactsAreResolvedAndCircularEmbeddingIsRefused() throws Exception
  {
    User teacher = TestHostData.user("embed", "NONE");
    Course course = TestHostData.course("embed");
    TestHostData.enrol(course, teacher, "INSTRUCTOR");
    String home = courseHome(teacher, course);
    TestHostData.enter(teacher, course);
    try
    {
      // B embeds A and C embeds B, so resolving C unfolds two levels: C's text, then B's, then
      // A's.
      String a = ARTIFACTS.save(new BaseArtifact("A", home, "html", "<p>A</p>", null));
      String b = ARTIFACTS.save(new BaseArtifact("B", home, "html", "<p>B</p>" + token(a), null));
      String c = ARTIFACTS.save(new BaseArtifact("C", home, "html", "<p>C</p>" + token(b), null));

      assertEquals("<p>B</p>" + token(a), ARTIFACTS.getFormattedArtifactById(b, false).getContent());
      assertEquals("<p>B</p><p>A</p>", ARTIFACTS.getFormattedArtifactById(b, true).getContent());
      assertEquals("<p>C</p><p>B</p><p>A</p>", ARTIFACTS.getContentForLearningObject(token(c), true));
      // With resolving off, the token passed in comes back as it was.
      assertEquals(token(c), ARTIFACTS.getContentForLearningObject(token(c), false));

      try
      {
        // Resaving A with C's token would close the loop A to C to B to A; the refusal must leave
        // A's stored content unchanged.
        ARTIFACTS.save(new BaseArtifact("A", home, "html", "<p>A</p>" + token(c), a));
        fail("an artifact cannot embed one that embeds it");
      }
      catch (CircularReferenceException expected)
      {
        assertEquals("<p>A</p>", ARTIFACTS.getResolvedFileContent(home + "/A.html"));
      }
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void artifactNeedsAWritableFolderOfAnOpenAreaAndAFreeNameUnlessReplacing() throws Exception
  {
    User teacher = TestHostData.user("rules", "NONE");
    User other = TestHostData.user("rulesother", "NONE");
    Course course = TestHostData.course("rules");
    TestHostData.enrol(course, teacher, "INSTRUCTOR");
    String home = courseHome(teacher, course);
    // The other user's home is made in that user's own context, and the instructor's save into it
    // is expected to be refused for permission.
    TestHostData.enter(other, null);
    String otherHome = BridelinUserDir.createUserDirectory(other);
    TestHostData.leave();

    TestHostData.enter(teacher, course);
    try
    {
      ARTIFACTS.save(new BaseArtifact("Plan", home, "html", "one", null));
      // A second save under a taken name is refused, while the constructor with the extra true
      // argument replaces the file.
      assertEquals(SaveArtifactException.Type.DUPLICATE_NAME,
                   refusal(new BaseArtifact("Plan", home, "html", "two", null)));
      ARTIFACTS.save(new BaseArtifact("Plan", home, "html", "two", true, null));
      assertEquals("two", ARTIFACTS.getResolvedFileContent(home + "/Plan.html"));

      assertEquals(SaveArtifactException.Type.INSUFFICIENT_PERMISSION,
                   refusal(new BaseArtifact("Plan", otherHome, "html", "x", null)));
      // The course area's add-content setting is shared state, so it is switched back in finally
      // for the tests that follow.
      ContentSystemSettings.Area.Course.setAllowAddContent(false);
      try
      {
        assertEquals(SaveArtifactException.Type.NOT_ALLOWED_TO_ADD_TO_CONTENT_AREA,
                     refusal(new BaseArtifact("Other", home, "html", "x", null)));
      }
      finally
      {
        ContentSystemSettings.Area.Course.setAllowAddContent(true);
      }
      // Neither refused save may leave a file.
      assertNull(TestHostData.entry(otherHome + "/Plan.html"));
      assertNull(TestHostData.entry(home + "/Other.html"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /**
   * Returns the type of the SaveArtifactException the save throws; if the save succeeds, fail
   * throws an AssertionError past the catch, so the return null is never reached.
   */
  private static SaveArtifactException.Type refusal(BaseArtifact artifact) throws Exception
  {
    try
    {
      ARTIFACTS.save(artifact);
      fail("saved " + artifact.getName() + " in " + artifact.getPath());
      return null;
    }
    catch (SaveArtifactException e)
    {
      return e.getType();
    }
  }

  private static String token(String id)
  {
    // Wraps an id in the embedding form: id "_7_1" gives "@X@artifact__7_1@X@".
    return "@X@artifact_" + id + "@X@";
  }

  private static String courseHome(User user, Course course) throws Exception
  {
    TestHostData.enter(user, course);
    try
    {
      // The course home is found or created in the user's course context and only its path is
      // kept.
      return ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().findOrCreateCourseHomeDirectory(course)
          .getLocation();
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
