/*
 * Checks restoring archived text into another course. Links to archived files become links to
 * restored copies, links to files already in the target are kept, unknown ids are reported as not
 * found, and files packaged as local resources are uploaded and linked by id. The package is built
 * with CSFileArchiver and the CSFileArchiverTest helpers, so the restorer reads exactly what the
 * archiver writes.
 */
package blackboard.cms.cxutil;

import static org.junit.Assert.assertEquals;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ResourceFile;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class CSFileRestorerTest
{
  @Test
  public void restoresTheFilesThatArchivedTextLinksToAndRewritesItsLinks() throws Exception
  {
    User admin = TestHostData.user("restorer", "SYSTEM_ADMIN");
    Course source = TestHostData.course("restsrc");
    Course target = TestHostData.course("resttgt");
    TestHostData.enter(admin, source);
    try
    {
      ResourceFile archived = TestCourseContent.csFile(TestCourseContent.home(source), "w1/a.txt", "A");
      File pkg = CSFileArchiverTest.packageDir();
      // Archives the linked file below csfiles/embedded of the package, with no exclusions.
      CSFileArchiver.getInstance(source.getCourseId()).parseVTBText(CSFileArchiverTest.link(archived.getPermanentId()),
          new File(pkg, "csfiles/embedded").getPath(), new HashMap<String, String>(), TestCourseContent.home(source),
          null);
      File resources = new File(pkg, "res00001");
      TestCourseContent.write(new File(resources, "local.png"), "L");
      ResourceFile kept = TestCourseContent.csFile(TestCourseContent.home(target), "kept.txt", "K");
      // Four references: the archived file, a file already in the target, the unmatched id
      // 99999_1, and the local resource by name.
      String body = CSFileArchiverTest.link(archived.getPermanentId()) + CSFileArchiverTest.link(kept.getPermanentId())
                    + CSFileArchiverTest.link("99999_1") + "<img src=\"@X@EmbeddedFile.location@X@local.png\">";
      CSFileRestorer restorer = CSFileRestorer.getInstance(target.getCourseId(), false,
                                                           CSFileCopyHandler.Operation.Import);
      Map<String, String> idMap = new HashMap<String, String>();
      String csDir = restorer.getCSDir("", target, CSFileCopyHandler.Operation.Import, idMap, true);
      CSResultSet result = new CSResultSet(target.getId(), Id.UNSET_ID, "Reading", "content");

      // Gets the package path, the resource folder and the target's content folder chosen above,
      // and answers the rewritten text.
      String restored = restorer.parseVTBEText(body, pkg.getPath(), resources.getPath(), csDir, "", idMap, target,
                                               result);

      // The archived file comes back below embedded/w1/a.txt, without the "__xid-" parts the
      // archive gave its names.
      String restoredId = TestCourseContent.docs().getDocument(csDir + "/embedded/w1/a.txt").getPermanentId();
      String localId = TestCourseContent.docs().getDocument(csDir + "/local.png").getPermanentId();
      // The local resource reference is turned into the same request-URL form as the other links,
      // naming the newly uploaded file.
      assertEquals(CSFileArchiverTest.link(restoredId) + CSFileArchiverTest.link(kept.getPermanentId())
                   + CSFileArchiverTest.link("99999_1")
                   + "<img src=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav/xid-" + localId + "\">", restored);
      assertEquals("A", TestCourseContent.read(csDir + "/embedded/w1/a.txt"));
      // Succeeded holds the restored copy, the kept file and the uploaded local file; FileNotFound
      // holds only the unmatched id.
      assertEquals(new HashSet<String>(Arrays.asList(restoredId, kept.getPermanentId(), localId)),
                   result.getResultMap().get(CSResource.CSStatus.Succeeded).keySet());
      assertEquals(Collections.singleton("99999_1"), result.getResultMap().get(CSResource.CSStatus.FileNotFound).keySet());
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
