/*
 * Exercises the private document manager across two sessions in one course. The instructor creates
 * a file under a folder named relative to the course, and the file lands under the course's
 * internal path. A student of the same course then finds it absent from the ordinary document
 * manager but can load it by course and relative path through the private manager. Copying the
 * folder to a second course and then removing it from the first shows that the copy is independent
 * of its source.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import org.junit.Test;

public class PrivateDocumentManagerImplTest
{
  @Test
  public void keepsACoursesPrivateFilesOutOfTheCollectionAndCopiesThemToAnotherCourse() throws Exception
  {
    User instructor = TestHostData.user("private", "NONE");
    Course course = TestHostData.course("privcourse");
    Course copy = TestHostData.course("privcopy");
    User student = TestHostData.user("privstudent", "NONE");
    TestHostData.enrol(course, instructor, "INSTRUCTOR");
    TestHostData.enrol(course, student, "STUDENT");
    TestHostData.enter(instructor, course);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    PrivateDocumentManagerImpl priv = (PrivateDocumentManagerImpl) cs.getPrivateDocumentManager();
    String location;
    try
    {
      // The folder and file name are relative to the course, not a full location; the last
      // argument is null.
      ResourceFile file = priv.createFile(course, "week1", "notes.txt", DocumentManagerImplTest.text("n"),
                                          DuplicateFileHandling.ThrowError, null);
      location = file.getLocation();
      // The location is kept outside the try so the student's session can look the same file up.
      assertEquals("/internal/courses/" + course.getCourseId() + "/week1/notes.txt", location);
    }
    finally
    {
      TestHostData.leave();
    }

    TestHostData.enter(student, course);
    try
    {
      // other members reach the file through the private manager only
      assertNull(cs.getDocumentManagerEx().getDocument(location));
      // The private manager is addressed by course plus relative path, not by the full location
      // returned above.
      assertEquals(location, priv.loadFile(course, "week1/notes.txt").getLocation());

      // The folder is named relatively, and the copy is then found under the same relative path in
      // the target course.
      priv.copyResources(course, copy, "week1");
      assertTrue(priv.resourceExists(copy, "week1/notes.txt"));

      priv.removeResource(course, "week1");
      assertFalse(priv.resourceExists(course, "week1/notes.txt"));
      // The copy in the other course survives removal of the source folder.
      assertTrue(priv.resourceExists(copy, "week1/notes.txt"));
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
