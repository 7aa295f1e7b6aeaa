/*
 * Checks that a course's content-system files can be written into an archive package folder and
 * read back into another course, and that only suitable files linked from text are archived along
 * with their folders. Each test makes its users and courses through TestHostData and enters the
 * source course as a system admin. The finally block always leaves the session, so later tests
 * start outside it. CSFileRestorerTest reuses the helpers link, packageDir and files, so both
 * classes build links and packages the same way.
 */
package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.ResourceFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CSFileArchiverTest
{
  @Test
  public void archivesTheCourseFilesToAPackageAndRestoresThemInAnotherCourse() throws Exception
  {
    User admin = TestHostData.user("archiver", "SYSTEM_ADMIN");
    Course source = TestHostData.course("archsrc");
    Course target = TestHostData.course("archtgt");
    TestHostData.enter(admin, source);
    try
    {
      String home = TestCourseContent.home(source);
      TestCourseContent.csFile(home, "week1/notes.txt", "N");
      TestCourseContent.csFile(home, "top.txt", "T");
      File pkg = packageDir();
      // The home files go below the package's content-system folder plus its home folder; the
      // parent of homeDir is what the restorer is later given as the package side.
      File homeDir = new File(pkg, CSFileArchiver.STR_CS_DIR + "/" + CSFileArchiver.STR_HOME_DIR);

      // Every file and folder below the source home is exported into homeDir, with a fresh id map.
      CSFileArchiver.getInstance(source.getCourseId()).exportCSFilesAndFolders(home, homeDir.getPath(),
          new HashMap<String, String>(), null);
      CSFileRestorer restorer = CSFileRestorer.getInstance(target.getCourseId(), false,
                                                           CSFileCopyHandler.Operation.Import);
      Map<String, String> idMap = new HashMap<String, String>();
      // With an empty root and true, getCSDir answers the target course's own folder, as the first
      // assertion below checks.
      String csDir = restorer.getCSDir("", target, CSFileCopyHandler.Operation.Import, idMap, true);
      restorer.restoreFilesAndFolders(homeDir.getParent(), homeDir.getPath(), csDir, idMap);

      assertEquals("/courses/" + target.getCourseId(), csDir);
      // listing gives paths relative to the folder, sorted, so the week1 folder appears as well as
      // both files.
      assertEquals(Arrays.asList("top.txt", "week1", "week1/notes.txt"), TestCourseContent.listing(csDir));
      assertEquals("N", TestCourseContent.read(csDir + "/week1/notes.txt"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void archivesOnlyTheLinkedFilesOfTheHomeFolderThatAreNotExcluded() throws Exception
  {
    User admin = TestHostData.user("linkarchiver", "SYSTEM_ADMIN");
    Course source = TestHostData.course("linkarch");
    TestHostData.enter(admin, source);
    try
    {
      String home = TestCourseContent.home(source);
      ResourceFile linked = TestCourseContent.csFile(home, "w1/a.txt", "A");
      ResourceFile excluded = TestCourseContent.csFile(home, "x.txt", "X");
      ResourceFile own = TestCourseContent.csFile(BridelinUserDir.createUserDirectory(admin), "own.txt", "O");
      // The body links three files: one below the course home, one that is named as excluded, and
      // one in the admin's user folder outside the course.
      String body = link(linked.getPermanentId()) + link(excluded.getPermanentId()) + link(own.getPermanentId());
      assertTrue(CSFileArchiver.containsBridelinLocations(body));
      assertFalse(CSFileArchiver.containsBridelinLocations("<p>no files</p>"));
      File csfiles = new File(packageDir(), CSFileArchiver.STR_CS_DIR);

      // Only the first link is expected in the output: the excluded file's id is passed in the
      // exclusion set, and own.txt lies outside home.
      CSFileArchiver.getInstance(source.getCourseId()).parseVTBText(body, new File(csfiles, "embedded").getPath(),
          new HashMap<String, String>(), home, Collections.singleton(excluded.getPermanentId()));

      // Archived names carry the permanent id after "__xid-". For example, folder w1 with id 123_1
      // becomes embedded/w1__xid-123_1, and each folder and file also gets a companion entry
      // ending in .xml.
      String folder = "embedded/w1__xid-" + TestCourseContent.docs().getDocument(home + "/w1").getPermanentId();
      assertEquals(Arrays.asList("embedded", folder, folder + ".xml", folder + "/a__xid-" + linked.getPermanentId()
                                 + ".txt", folder + "/a__xid-" + linked.getPermanentId() + ".txt.xml"), files(csfiles));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  static String link(String xid)
  {
    // Builds the placeholder form of an embedded file URL, which the archiver looks for in text
    // and the restorer rewrites.
    return "<a href=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav/xid-" + xid + "\">file</a>";
  }

  /** A new folder for a package, as the host's archive makes it. */
  static File packageDir() throws Exception
  {
    // The folder is made below the working directory, and getCanonicalFile removes the "." from
    // its path.
    File pkg = Files.createTempDirectory(new File(".").toPath(), "package").toFile().getCanonicalFile();
    // The content-system subfolder is made up front so that exports can write below it.
    new File(pkg, CSFileArchiver.STR_CS_DIR).mkdir();
    return pkg;
  }

  /** The paths below the folder, relative to it and sorted. */
  static List<String> files(File dir) throws Exception
  {
    List<String> paths = new ArrayList<String>();
    // Files.walk is adapted to Iterable through a method reference. The root folder itself is
    // skipped, and sorting makes the order independent of the file system.
    for (Path p : (Iterable<Path>) Files.walk(dir.toPath())::iterator)
    {
      if (!p.equals(dir.toPath()))
      {
        paths.add(dir.toPath().relativize(p).toString());
      }
    }
    Collections.sort(paths);
    return paths;
  }
}
