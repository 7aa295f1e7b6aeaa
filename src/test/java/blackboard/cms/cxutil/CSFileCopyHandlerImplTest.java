/*
 * Checks the content-system side of a course copy: copying course files by clone option, choosing
 * the target folder for a course or an organisation, rewriting file links in copied text, and
 * repointing resource links of copied items. Each test enters as a system admin and leaves in a
 * finally block. All calls go through the one handler field, which JUnit creates anew for each
 * test.
 */
package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.admin.persist.course.CloneConfig;
import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.dataintegration.mapping.CourseCloneConfig;
import blackboard.platform.filesystem.FileSystemException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/** The content-system side of a course copy, called as the host's copy calls it. */
public class CSFileCopyHandlerImplTest
{
  private final CSFileCopyHandler _handler = new CSFileCopyHandlerImpl();

  @Test
  public void copiesNoFilesOrAllButTheExcludedFoldersByCloneOption() throws Exception
  {
    User admin = TestHostData.user("optcopier", "SYSTEM_ADMIN");
    Course source = TestHostData.course("optsrc");
    Course target = TestHostData.course("opttgt");
    TestHostData.enter(admin, source);
    try
    {
      String home = TestCourseContent.home(source);
      TestCourseContent.csFile(home, "a.txt", "A");
      TestCourseContent.csFile(home, "keep/c.txt", "C");
      TestCourseContent.csFile(home, "skip/b.txt", "B");
      String targetHome = TestCourseContent.home(target);

      CloneConfig links = new CloneConfig();
      links.setCloneOptions(CourseCloneConfig.CloneOptions.LINKS);
      // With the LINKS option no course files are copied, so the target home stays empty.
      _handler.copyCourseFiles(home, targetHome, new HashMap<String, String>(), target, source, links);
      assertEquals(Collections.emptyList(), TestCourseContent.listing(targetHome));

      CloneConfig files = new CloneConfig();
      files.setCloneOptions(CourseCloneConfig.CloneOptions.LINKS_AND_COURSE_FILES);
      // Excluded folders are named by the permanent id of the folder document, not by its path.
      files.getExcludedCsFolderIds().add(TestCourseContent.docs().getDocument(home + "/skip").getPermanentId());
      _handler.copyCourseFiles(home, targetHome, new HashMap<String, String>(), target, source, files);
      // The skip folder and its file are left out; a.txt and the keep folder with its file are
      // copied.
      assertEquals(Arrays.asList("a.txt", "keep", "keep/c.txt"), TestCourseContent.listing(targetHome));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void choosesTheTargetFolderByOperationServiceLevelAndExistingFiles() throws Exception
  {
    User admin = TestHostData.user("dirchooser", "SYSTEM_ADMIN");
    Course course = TestHostData.course("dircourse");
    Course org = TestHostData.course("dirorg");
    // The service level is changed directly in the database. The course is then reloaded so that
    // the Course object carries COMMUNITY, which verifyRootDir is expected to read.
    TestHost.sql("update course_main set service_level = 'COMMUNITY' where course_id = '" + org.getCourseId() + "'");
    org = blackboard.persist.course.CourseDbLoader.Default.getInstance().loadByCourseId(org.getCourseId());
    TestHostData.enter(admin, course);
    try
    {
      // For CopyExact with an empty root, a course's files go to /courses and a community's to
      // /orgs. Asking for the other root throws FileSystemException.
      assertEquals("/courses", CSFileRestorer.verifyRootDir("", CSFileCopyHandler.Operation.CopyExact, course));
      assertEquals("/orgs", CSFileRestorer.verifyRootDir("", CSFileCopyHandler.Operation.CopyExact, org));
      assertRefused("/orgs", course);
      assertRefused("/courses", org);

      String home = "/courses/" + course.getCourseId();
      Map<String, String> idMap = new HashMap<String, String>();
      // Copy with an empty root and true answers the course's own home folder.
      assertEquals(home, _handler.getCSDir("", course, CSFileCopyHandler.Operation.Copy, idMap, true));
      assertEquals(home, CSFileRestorer.verifyRootDir("/courses", CSFileCopyHandler.Operation.MoveToCS, course));
      TestCourseContent.csFile(home, "old.txt", "O");
      // Once the home holds a file, CopyExact with false answers a new subfolder named course id
      // plus "_ImportedContent_" plus a suffix, instead of the home itself.
      String imported = _handler.getCSDir("/courses", course, CSFileCopyHandler.Operation.CopyExact, idMap, false);
      assertTrue(imported, imported.startsWith(home + "/" + course.getCourseId() + "_ImportedContent_"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void rewritesLinksOfCopiedTextToCopiesOfTheSourceCoursesFiles() throws Exception
  {
    User admin = TestHostData.user("linkcopier", "SYSTEM_ADMIN");
    Course source = TestHostData.course("linksrc");
    Course target = TestHostData.course("linktgt");
    TestHostData.enter(admin, source);
    try
    {
      String home = TestCourseContent.home(source);
      String targetHome = TestCourseContent.home(target);
      ResourceFile pic = TestCourseContent.csFile(home, "w1/pic.png", "P");
      ResourceFile own = TestCourseContent.csFile(BridelinUserDir.createUserDirectory(admin), "own.txt", "O");
      // Three links: a file in the source home, a file in the admin's user folder, and the id
      // 99999_1, which matches no file.
      String body = link(pic.getPermanentId()) + link(own.getPermanentId()) + link("99999_1");
      Map<String, String> idMap = new HashMap<String, String>();
      CSResultSet result = new CSResultSet(target.getId(), Id.UNSET_ID, "Reading", "content");

      // Only the home file's link is rewritten, to the id of its copy. The user-folder link and
      // the unknown id are kept as they are, and idMap records the source-to-copy mapping.
      String copied = _handler.parseVTBEText(body, home, targetHome, target, source, true, idMap, result, true, false,
                                             null);

      String copyId = TestCourseContent.docs().getDocument(targetHome + "/w1/pic.png").getPermanentId();
      assertEquals(link(copyId) + link(own.getPermanentId()) + link("99999_1"), copied);
      // Copying the same xid again answers the copy already made, taken from idMap. The listing
      // that follows shows no second file.
      assertEquals("/xid-" + copyId, _handler.copyCSFileByBridelinIdUrl("/xid-" + pic.getPermanentId(), home, targetHome,
          target, source, true, idMap, "pic.png", result, true, false, null));
      assertEquals(Arrays.asList("w1", "w1/pic.png"), TestCourseContent.listing(targetHome));
      // The result keys Succeeded entries by the copy's id and by the untouched user-folder id.
      // The unknown id is keyed under FileNotFound.
      assertEquals(new HashSet<String>(Arrays.asList(copyId, own.getPermanentId())),
                   result.getResultMap().get(CSResource.CSStatus.Succeeded).keySet());
      assertEquals(Collections.singleton("99999_1"), result.getResultMap().get(CSResource.CSStatus.FileNotFound).keySet());

      Id item = TestCourseContent.item(source, null, "Reading", "resource/content-file", null);
      Id itemCopy = TestCourseContent.item(target, null, "Reading", "resource/content-file", null);
      // Registers a public resource link from the source item to the original file, so that
      // updateCSLinks has something to carry over.
      TestCourseContent.docs().registerResourceLink(source.getId(), item, pic.getLocation(), ICSResourceLink.StorageType.PUBLIC);
      // The map pairs source and copied items by external id. Through idMap the copied item's link
      // is pointed at the copied file.
      _handler.updateCSLinks(source.getId(), target.getId(), Content.DATA_TYPE,
                             Collections.singletonMap(item.toExternalString(), itemCopy.toExternalString()), idMap);
      // The copied item's resource link row now names the copy's permanent id.
      assertEquals(copyId, TestCourseContent.query("select resource_id from cms_resource_link where parent_pk1 = "
                                                   + TestCourseContent.pk1(itemCopy)));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /**
   * An img src form of the link, showing that links in src attributes are rewritten too.
   */
  private static String link(String xid)
  {
    return "<img src=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav/xid-" + xid + "\">";
  }

  /**
   * Passes only when verifyRootDir throws FileSystemException; a folder returned instead fails the
   * test.
   */
  private static void assertRefused(String rootDir, Course course)
  {
    try
    {
      CSFileRestorer.verifyRootDir(rootDir, CSFileCopyHandler.Operation.CopyExact, course);
      fail(course.getCourseId() + " may not take files into " + rootDir);
    }
    catch (FileSystemException expected)
    {
    }
  }
}
