package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.cms.TestHostData;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CSFileArchiverTest
{
  @Test
  public void archivesTheCourseFilesToAPackageAndRestoresThemFromIt() throws Exception
  {
    User admin = TestHostData.user("archiver", "SYSTEM_ADMIN");
    Course source = TestHostData.course("archsrc");
    Course target = TestHostData.course("archtgt");
    TestHostData.enter(admin, source);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = docs.findOrCreateCourseHomeDirectory(source).getLocation();
      docs.createFolder(home, "week1");
      docs.createFile(home + "/week1", "notes.txt", new ByteArrayInputStream("N".getBytes()), DuplicateFileHandling.ThrowError);
      docs.createFile(home, "top.txt", new ByteArrayInputStream("T".getBytes()), DuplicateFileHandling.ThrowError);

      File pkg = Files.createTempDirectory(new File(".").toPath(), "pkg").toFile();
      new File(pkg, "csfiles").mkdir();
      Map<String, String> exported = new HashMap<String, String>();
      CSFileArchiver.getInstance(source.getCourseId()).exportCSFilesAndFolders(home,
          new File(pkg, "csfiles/home_dir").getPath(), exported, null);
      print(pkg, "");

      CSFileRestorer restorer = CSFileRestorer.getInstance(target.getCourseId(), false, CSFileCopyHandler.Operation.Import);
      Map<String, String> idMap = new HashMap<String, String>();
      String csDir = restorer.getCSDir("", target, CSFileCopyHandler.Operation.Import, idMap, true);
      System.out.println("CSDIR " + csDir);
      String newRoot = restorer.restoreFilesAndFolders(new File(pkg, "csfiles").getPath(), new File(pkg, "csfiles/home_dir").getPath(), csDir, idMap);
      System.out.println("NEWROOT " + newRoot + " " + idMap);
      for (Resource r : docs.getDocumentListing(docs.getHomeDirectory(target), DocumentManagerEx.SearchDepth.INCLUDE_CHILDREN))
        System.out.println("LISTING " + r.getLocation());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  static void print(File f, String indent)
  {
    System.out.println(indent + f.getName());
    if (f.isDirectory()) for (File c : f.listFiles()) print(c, indent + "  ");
  }
}
