/*
 * Checks the artifact manager on a course home directory. As an instructor the test saves two HTML
 * artifacts, the second embedding the first by its reference. It then checks that the detailed
 * read resolves that reference while the plain read keeps it, and that listing by type finds both.
 * As an enrolled student, a save gives back an empty string, while reading an existing artifact
 * still works.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import org.junit.Test;

public class ArtifactDocumentManagerImplTest
{
  @Test
  public void savesHtmlAsArtifactsAndResolvesTheirPlaceholdersForInstructorsOnly() throws Exception
  {
    User instructor = TestHostData.user("author", "NONE");
    User student = TestHostData.user("reader", "NONE");
    Course course = TestHostData.course("artcourse");
    TestHostData.enrol(course, instructor, "INSTRUCTOR");
    TestHostData.enrol(course, student, "STUDENT");
    TestHostData.enter(instructor, course);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    ArtifactDocumentManager artifacts = cs.getArtifactDocumentManager();
    // Declared outside the try so the student part below can use the same folder and artifact.
    String home;
    String welcome;
    try
    {
      assertTrue(artifacts.isContentArtifactEnabled());
      home = cs.getDocumentManagerEx().findOrCreateCourseHomeDirectory(course).getLocation();
      // The string returned is the artifact's reference, which is placed directly into the next
      // HTML to embed it.
      welcome = artifacts.saveArtifactForTools("Welcome", home, "html", "<p>Hello</p>", false, null);
      assertTrue(welcome, artifacts.getIsStoredAsArtifact(welcome));
      assertEquals("<p>Hello</p>", artifacts.getArtifactTextForLearningObject(welcome, false));
      String page = artifacts.saveArtifactForTools("Page", home, "html", "<h1>Week 1</h1>" + welcome, false, null);
      // the detailed text has the embedded artifacts resolved
      assertEquals("<h1>Week 1</h1>" + welcome, artifacts.getArtifactTextForLearningObject(page, false));
      // With true the embedded reference is replaced by its text, so "<h1>Week 1</h1>" plus the
      // reference becomes "<h1>Week 1</h1><p>Hello</p>".
      assertEquals("<h1>Week 1</h1><p>Hello</p>", artifacts.getArtifactTextForLearningObject(page, true));
      int found = 0;
      for (SimpleCSItem item : artifacts.getContentArtifactsByType("html"))
      {
        // Only artifacts stored in this course home are counted, so HTML artifacts elsewhere do
        // not change the expected two.
        found += item.getPath().equals(home) ? 1 : 0;
      }
      assertEquals(2, found);
    }
    finally
    {
      TestHostData.leave();
    }

    TestHostData.enter(student, course);
    try
    {
      // A student's save gives an empty string instead of a reference.
      assertEquals("", artifacts.saveArtifactForTools("Mine", home, "html", "<p>x</p>", false, null));
      assertEquals("<p>Hello</p>", artifacts.getArtifactTextForLearningObject(welcome, false));
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
