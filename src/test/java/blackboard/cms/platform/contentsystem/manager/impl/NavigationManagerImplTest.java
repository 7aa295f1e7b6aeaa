/*
 * Checks the navigation manager's choice of view and its URL handling for a user enrolled as
 * instructor. While the user is inside the course context the embedded view applies and the
 * advanced view does not. After leaving and re-entering with no course, the two results flip. In
 * between, a file created in the course home directory gets a WebDAV URL built from its permanent
 * id. Parsing either that URL or the plain location must lead back to the same resource.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import org.junit.Test;

public class NavigationManagerImplTest
{
  @Test
  public void choosesTheViewByContextAndResolvesWebdavUrlsAndPathsToTheSameResource() throws Exception
  {
    User user = TestHostData.user("navigator", "NONE");
    Course course = TestHostData.course("navcourse");
    TestHostData.enrol(course, user, "INSTRUCTOR");
    TestHostData.enter(user, course);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    try
    {
      NavigationManagerImpl nav = (NavigationManagerImpl) cs.getNavigationManager();
      // inside a course: the course's embedded view (the full collection view needs the licence)
      assertTrue(nav.isEmbeddedView());
      assertFalse(nav.isAdvancedView());
      assertEquals("Content Collection", nav.getContentCollectionLabel());

      DocumentManagerImpl docs = (DocumentManagerImpl) cs.getDocumentManagerEx();
      // The file goes in the course home directory, found or created here, so it belongs to the
      // course the user entered.
      String home = docs.findOrCreateCourseHomeDirectory(course).getLocation();
      Resource file = docs.createFile(home, "syllabus.txt", DocumentManagerImplTest.text("s"),
                                      DuplicateFileHandling.ThrowError);
      String url = nav.getWebDAVUrl(file.getLocation());
      // The URL holds the permanent id after the xid- prefix rather than the location path.
      assertEquals("/bbcswebdav/xid-" + file.getPermanentId(), url);
      ResourceURL byUrl = nav.parseResourceLocation(url);
      // Parsing the path form must keep the location as given, checked below, as well as yield the
      // id.
      ResourceURL byPath = nav.parseResourceLocation(file.getLocation());
      assertEquals(file.getPermanentId(), byUrl.getPermanentId());
      assertEquals(file.getPermanentId(), byPath.getPermanentId());
      assertEquals(file.getLocation(), byPath.getLocation());
    }
    finally
    {
      TestHostData.leave();
    }

    // Entering with a null course drops the course context. The same service instance then reports
    // the opposite views.
    TestHostData.enter(user, null);
    try
    {
      assertFalse(cs.getNavigationManager().isEmbeddedView());
      assertTrue(cs.getNavigationManager().isAdvancedView());
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
