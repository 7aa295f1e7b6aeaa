package blackboard.cms.mover;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.File;

import org.junit.Test;

public class CSFileMoverTest
{
  @Test
  public void movesTheFilesOfContentItemsIntoTheCourseFolder() throws Exception
  {
    User admin = TestHostData.user("mover", "SYSTEM_ADMIN");
    Course course = TestHostData.course("move");
    TestHostData.enter(admin, course);
    try
    {
      Id area = TestCourseContent.area(course, "Lectures");
      Id item = TestCourseContent.item(course, area, "Week 1", "resource/content-file", "<p>see file</p>");
      File local = TestCourseContent.attach(course, item, "handout.txt", "H");

      CSFileMover mover = new CSFileMover(course.getCourseId(), "");
      mover.execute();
      System.out.println("REPORT " + mover.createFileReport());
      DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      for (Resource r : docs.getDocumentListing(docs.getHomeDirectory(course), DocumentManagerEx.SearchDepth.INCLUDE_CHILDREN))
        System.out.println("LISTING " + r.getLocation());
      System.out.println("FILES " + TestCourseContent.query("select file_name || ' ' || storage_type from files where course_contents_pk1 = " + TestCourseContent.pk1(item)));
      System.out.println("LOCAL exists " + local.exists());
      System.out.println("LINKS " + TestCourseContent.query("select count(*) from cms_resource_link where crsmain_pk1 = " + TestCourseContent.pk1(course.getId())));
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
