package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class CSFileExporterTest
{
  @Test
  public void exportsALocalFileIntoAFolderOfTheContentSystem() throws Exception
  {
    User admin = TestHostData.user("exporter", "SYSTEM_ADMIN");
    Course course = TestHostData.course("export");
    TestHostData.enter(admin, course);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = docs.findOrCreateCourseHomeDirectory(course).getLocation();
      File local = new File(Files.createTempDirectory(new File(".").toPath(), "exp").toFile(), "report.txt");
      Files.write(local.toPath(), "R".getBytes());
      System.out.println("DIR " + CSFileExporter.createDir(home, "reports").getFullPath());
      List<String> urls = CSFileExporter.copyLocalFileToCS(local, home + "/reports", "report.txt");
      System.out.println("URLS " + urls);
      try { CSFileExporter.copyLocalFileToCS(local, home + "/reports", "report.txt"); } catch (Exception e) { System.out.println("DUP " + e); }
      try { CSFileExporter.createDir(home, "reports"); } catch (Exception e) { System.out.println("DUPDIR " + e); }
      for (Resource r : docs.getDocumentListing(home, DocumentManagerEx.SearchDepth.INCLUDE_CHILDREN))
        System.out.println("LISTING " + r.getLocation());
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
