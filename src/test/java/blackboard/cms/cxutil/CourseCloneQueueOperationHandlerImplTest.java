package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CourseCloneQueueOperationHandlerImplTest
{
  @Test
  public void exactCopyTakesTheRegisteredFilesOfTheCourseAlong() throws Exception
  {
    User admin = TestHostData.user("copier", "SYSTEM_ADMIN");
    Course source = TestHostData.course("copysrc");
    Course target = TestHostData.course("copytgt");
    TestHostData.enter(admin, source);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = docs.findOrCreateCourseHomeDirectory(source).getLocation();
      docs.createFolder(home, "week1");
      docs.createFile(home + "/week1", "linked.txt", new ByteArrayInputStream("L".getBytes()), DuplicateFileHandling.ThrowError);
      docs.createFile(home, "unlinked.txt", new ByteArrayInputStream("U".getBytes()), DuplicateFileHandling.ThrowError);
      TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title) select course_contents_seq.nextval, pk1, 'item' "
                   + "from course_main where course_id = '" + source.getCourseId() + "'");
      Id item = Id.generateId(Content.DATA_TYPE, "_" + TestHost.class.getName().length() + "_1");
      docs.registerResourceLink(source.getId(), item, home + "/week1/linked.txt", ICSResourceLink.StorageType.PUBLIC);

      new CourseCloneQueueOperationHandlerImpl().queueExactCopyCloneTask(source, target, false);
      Thread.sleep(3000);
      String targetHome = docs.getHomeDirectory(target);
      for (blackboard.platform.contentsystem.data.Resource r : docs.getDocumentListing(targetHome, DocumentManagerEx.SearchDepth.INCLUDE_CHILDREN))
        System.out.println("LISTING " + r.getLocation());
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
