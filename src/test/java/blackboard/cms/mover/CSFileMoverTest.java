/*
 * Runs CSFileMover on a course whose files sit in the course's directory on disk, and checks where
 * each kind of file lands. Content-item files and files of public tools go to one folder whose
 * name starts with "<courseId>_ImportedContent_" under /courses/<courseId>. Submitted and attached
 * files go to the course's private store under /internal/courses/<courseId>. Syllabus, SCORM and
 * cartridge files stay where they are, though files the syllabus embeds move. The tests also check
 * that database rows and the syllabus XML are rewritten to point at the moved files, either as
 * "/xid-<permanent id>" or as an embedded link, and that the disk directory is left empty. Rows
 * are set up with raw SQL through TestHost and the insert helper.
 */
package blackboard.cms.mover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.syllabus.CourseSyllabusXmlBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Moving a course's files from the course's folder on disk into the content system, as the host starts it. */
public class CSFileMoverTest
{
  /**
   * %s is the embedded file name; after the move each such tag is expected to become xidLink of
   * the moved file's permanent id.
   */
  private static final String EMBEDDED = "<img src=\"@X@EmbeddedFile.location@X@%s\">";

  @Test
  public void movesTheFilesOfContentItemsIntoTheCourseFolderAndReportsThem() throws Exception
  {
    User admin = TestHostData.user("mover", "SYSTEM_ADMIN");
    Course course = TestHostData.course("move");
    TestHostData.enter(admin, course);
    try
    {
      Id area = TestCourseContent.area(course, "Lectures");
      Id item = TestCourseContent.item(course, area, "Week 1", "resource/content-file", String.format(EMBEDDED, "pic.png"));
      File handout = TestCourseContent.attach(course, item, "handout.txt", "H");
      TestCourseContent.write(new File(TestCourseContent.contentDir(course, item), "embedded/pic.png"), "P");

      CSFileMover mover = new CSFileMover(course.getCourseId(), "");
      // execute does the whole move; the assertions below only read its results.
      mover.execute();

      String moved = importedFolder(course);
      // The content area and item titles become folder names, and the item's embedded folder is
      // kept beneath its folder.
      assertEquals(Arrays.asList("Lectures", "Lectures/Week 1", "Lectures/Week 1/embedded",
                                 "Lectures/Week 1/embedded/pic.png", "Lectures/Week 1/handout.txt"),
                   TestCourseContent.listing(moved));
      // The file row now names the moved file by "/xid-" plus its permanent id and has storage
      // type CS.
      assertEquals("/xid-" + id(moved + "/Lectures/Week 1/handout.txt") + " CS",
                   TestCourseContent.query("select file_name || ' ' || storage_type from files where course_contents_pk1 = "
                                           + TestCourseContent.pk1(item)));
      assertEquals(xidLink(id(moved + "/Lectures/Week 1/embedded/pic.png")),
                   TestCourseContent.query("select main_data from course_contents where pk1 = " + TestCourseContent.pk1(item)));
      assertFalse(handout.exists());
      // Two resource links are expected for the item: one for the handout and one for the embedded
      // picture.
      assertEquals("2", TestCourseContent.query("select count(*) from cms_resource_link where parent_pk1 = "
                                                + TestCourseContent.pk1(item)));
      String report = mover.createFileReport();
      // createFileReport returns a path. The test reads the file under the course directory from
      // the "archive/" segment onward.
      String text = new String(Files.readAllBytes(new File(courseDir(course), report.substring(report.indexOf("archive/")))
                                                      .toPath()), "UTF-8");
      // Each report line gives the old disk path, the size ("H" is 1 byte) and the new location.
      assertTrue(text, text.contains("/courses/1/" + course.getCourseId() + "/content/" + item.toExternalString()
                                     + "/handout.txt (1 bytes) ... moved to " + moved + "/Lectures/Week 1/handout.txt"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void movesTheEmbeddedFilesOfEachToolToPublicFolders() throws Exception
  {
    User admin = TestHostData.user("toolmover", "SYSTEM_ADMIN");
    Course course = TestHostData.course("toolmove");
    // The numeric pk1 of the course, used in the SQL that sets up rows.
    long c = TestCourseContent.pk1(course.getId());
    TestHostData.enter(admin, course);
    try
    {
      File dir = courseDir(course);
      // The announcement links this file by a relative href, so the mover is expected to replace
      // only the href with the xid URL and not wrap it in an img tag.
      TestCourseContent.write(new File(dir, "ppg/cc/guide.txt"), "G");
      TestHost.sql("insert into announcements (pk1, crsmain_pk1, subject, announcement, format_type) values "
                   + "(announcements_seq.nextval, " + c + ", 'News', '<a href=\"ppg/cc/guide.txt\">guide</a>', 'H')");
      TestHost.sql("insert into conference_main (pk1, crsmain_pk1, name) values (conference_main_seq.nextval, " + c + ", 'B')");
      String forum = insert("forum_main", "confmain_pk1, name, description, text_format_type",
                            "(select max(pk1) from conference_main), 'Forum', '" + String.format(EMBEDDED, "f.png") + "', 'H'");
      TestCourseContent.write(new File(dir, "db/_" + forum + "_1/f.png"), "F");
      String blog = insert("blogs", "crsmain_pk1, title, description, description_type",
                           c + ", 'Blog', '" + String.format(EMBEDDED, "b.png") + "', 'H'");
      TestCourseContent.write(new File(dir, "blog/_" + blog + "_1/embedded/b.png"), "B");
      // Staff information has an embedded bio image and an image_file. Both are expected to land
      // flat under contacts/_<staff>_1, without an embedded subfolder.
      String staff = insert("staff_information", "crsmain_pk1, first_name, last_name, bio, bio_format_type, image_file",
                            c + ", 'Ann', 'Lee', '" + String.format(EMBEDDED, "s.png") + "', 'H', 'me.png'");
      TestCourseContent.write(new File(dir, "staffinfo/_" + staff + "_1/me.png"), "M");
      TestCourseContent.write(new File(dir, "staffinfo/_" + staff + "_1/embedded/s.png"), "S");
      TestHost.sql("update course_main set banner_url = 'banner.png' where pk1 = " + c);
      TestCourseContent.write(new File(dir, "banner.png"), "N");

      new CSFileMover(course.getCourseId(), "").execute();

      String moved = importedFolder(course);
      String contacts = "contacts/_" + staff + "_1";
      // The expected listing renames staffinfo to contacts, keeps the db and blog layouts, and
      // places banner.png at the folder's top level.
      assertEquals(Arrays.asList("banner.png", "blog", "blog/_" + blog + "_1", "blog/_" + blog + "_1/embedded",
                                 "blog/_" + blog + "_1/embedded/b.png", "contacts", contacts, contacts + "/me.png",
                                 contacts + "/s.png", "db", "db/_" + forum + "_1", "db/_" + forum + "_1/f.png", "ppg",
                                 "ppg/cc", "ppg/cc/guide.txt"), TestCourseContent.listing(moved));
      assertEquals("<a href=\"" + xid(id(moved + "/ppg/cc/guide.txt")) + "\">guide</a>",
                   TestCourseContent.query("select announcement from announcements where crsmain_pk1 = " + c));
      assertEquals(xidLink(id(moved + "/db/_" + forum + "_1/f.png")),
                   TestCourseContent.query("select description from forum_main where pk1 = " + forum));
      assertEquals(xidLink(id(moved + "/blog/_" + blog + "_1/embedded/b.png")),
                   TestCourseContent.query("select description from blogs where pk1 = " + blog));
      assertEquals(xidLink(id(moved + "/" + contacts + "/s.png")) + " /xid-" + id(moved + "/" + contacts + "/me.png"),
                   TestCourseContent.query("select bio || ' ' || image_file from staff_information where pk1 = " + staff));
      assertEquals("/xid-" + id(moved + "/banner.png"),
                   TestCourseContent.query("select banner_url from course_main where pk1 = " + c));
      // Every file was moved, so nothing is left in the course directory on disk.
      assertEquals(Collections.emptyList(), Arrays.asList(dir.list()));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void movesSubmittedAndAttachedFilesToPrivateFolders() throws Exception
  {
    User admin = TestHostData.user("privmover", "SYSTEM_ADMIN");
    Course course = TestHostData.course("privmove");
    long c = TestCourseContent.pk1(course.getId());
    TestHostData.enter(admin, course);
    try
    {
      File dir = courseDir(course);
      TestHost.sql("insert into conference_main (pk1, crsmain_pk1, name) values (conference_main_seq.nextval, " + c + ", 'B')");
      String forum = insert("forum_main", "confmain_pk1, name", "(select max(pk1) from conference_main), 'Forum'");
      // Restarting the sequence makes the message's pk1 differ from the forum's, so
      // db/_<message>_1 cannot be the same folder as a forum's.
      TestHost.sql("alter sequence msg_main_seq restart with " + (Long.parseLong(forum) + 1000));
      String message = insert("msg_main", "forummain_pk1, subject, msg_text, attachment_file", forum + ", 'Hi', 'hi', 'a.txt'");
      TestCourseContent.write(new File(dir, "db/_" + message + "_1/a.txt"), "A");
      String blog = insert("blogs", "crsmain_pk1, title", c + ", 'Journal'");
      String entry = insert("blog_entry", "blogs_pk1, title", blog + ", 'Day 1'");
      insert("blog_entry_files", "blog_entry_pk1, name", entry + ", 'e.txt'");
      TestCourseContent.write(new File(dir, "blog/_" + blog + "_1/_" + entry + "_1/e.txt"), "E");
      String column = insert("gradebook_main", "crsmain_pk1, title", c + ", 'Essay'");
      // The attempt pk1 777 is fixed, and its file is placed at the matching
      // attempt/_777_1/attempt path on disk.
      insert("attempt_files", "gradebook_main_pk1, attempt_pk1, file_name", column + ", 777, 'essay.txt'");
      TestCourseContent.write(new File(dir, "attempt/_777_1/attempt/essay.txt"), "P");
      String group = insert("groups", "crsmain_pk1, group_name", c + ", 'Team'");
      String groupFile = insert("group_files", "group_pk1, file_name", group + ", 'g.txt'");
      TestCourseContent.write(new File(dir, "groups/_" + group + "_1/_" + groupFile + "_1/g.txt"), "G");

      CSFileMover mover = new CSFileMover(course.getCourseId(), "");
      mover.execute();

      assertPrivate(course, "db/_" + message + "_1", "a.txt");
      assertPrivate(course, "blog/_" + blog + "_1/_" + entry + "_1", "e.txt");
      assertPrivate(course, "attempt/_777_1/attempt", "essay.txt");
      assertPrivate(course, "groups/_" + group + "_1/_" + groupFile + "_1", "g.txt");
      // The blog entry file is readable at its private-store path with its original content.
      assertEquals("E", TestCourseContent.read("/internal/courses/" + course.getCourseId() + "/blog/_" + blog + "_1/_"
                                               + entry + "_1/e.txt"));
      assertEquals(Collections.emptyList(), Arrays.asList(dir.list()));
      // Private files create nothing under the course's public home, not even the imported folder.
      assertEquals(Collections.emptyList(), TestCourseContent.listing("/courses/" + course.getCourseId()));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void keepsSyllabusPackageAndCartridgeFilesButMovesWhatTheSyllabusEmbeds() throws Exception
  {
    User admin = TestHostData.user("skipmover", "SYSTEM_ADMIN");
    Course course = TestHostData.course("skipmove");
    TestHostData.enter(admin, course);
    try
    {
      Id area = TestCourseContent.area(course, "Lectures");
      Id syllabus = TestCourseContent.item(course, area, "Syllabus", "resource/syllabus", null);
      // The embedded tag is escaped because it sits as text inside the syllabus XML description.
      File xml = TestCourseContent.attach(course, syllabus, "syllabus.xml", "<syllabus><description type=\"HTML\">"
                                          + String.format(EMBEDDED, "map.png").replace("<", "&lt;").replace(">", "&gt;")
                                          + "</description></syllabus>");
      TestCourseContent.write(new File(xml.getParentFile(), "embedded/map.png"), "M");
      Id scorm = TestCourseContent.item(course, area, "Package", "resource/scorm", null);
      File sco = TestCourseContent.attach(course, scorm, "sco.html", "S");
      Id cartridge = TestCourseContent.item(course, area, "Imported", "resource/content-file", null);
      // Marking the item as cartridge content is what keeps its file from being moved.
      TestHost.sql("update course_contents set cartridge_ind = 'Y' where pk1 = " + TestCourseContent.pk1(cartridge));
      File imported = TestCourseContent.attach(course, cartridge, "imported.txt", "I");

      new CSFileMover(course.getCourseId(), "").execute();

      String moved = importedFolder(course);
      assertEquals(Arrays.asList("Lectures", "Lectures/Syllabus", "Lectures/Syllabus/embedded",
                                 "Lectures/Syllabus/embedded/map.png"), TestCourseContent.listing(moved));
      // The syllabus XML is rewritten in place so its description now links the moved picture.
      assertEquals(xidLink(id(moved + "/Lectures/Syllabus/embedded/map.png")),
                   new CourseSyllabusXmlBuilder().loadCourseSyllabus(xml).getDescription().getText());
      assertTrue(sco.exists() && imported.exists());
      // The three kept files, syllabus.xml, sco.html and imported.txt, still have rows with LOCAL
      // storage.
      assertEquals("3", TestCourseContent.query("select count(*) from files f, course_contents c where f.course_contents_pk1 "
                                                + "= c.pk1 and f.storage_type = 'LOCAL' and c.crsmain_pk1 = "
                                                + TestCourseContent.pk1(course.getId())));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** The folder of the course's private store holds just the file. */
  private static void assertPrivate(Course course, String folder, String file) throws Exception
  {
    // The private folder's listing must be exactly the one file's full /internal/courses path.
    assertEquals(Collections.singletonList("/internal/courses/" + course.getCourseId() + "/" + folder + "/" + file),
                 ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadFolder(course, folder)
                     .getDirectoryListing());
  }

  /** The one folder the move made in the course's home folder. */
  private static String importedFolder(Course course) throws Exception
  {
    String home = "/courses/" + course.getCourseId();
    // The first entry of the course's home folder is taken as the imported folder, so the check
    // relies on the move having made just one folder there.
    String name = TestCourseContent.listing(home).get(0);
    assertTrue(name, name.startsWith(course.getCourseId() + "_ImportedContent_"));
    return home + "/" + name;
  }

  private static File courseDir(Course course) throws Exception
  {
    return ((CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE))
        .getRootDirectory(course);
  }

  private static String id(String location)
  {
    // The permanent id is the value that rewritten links and rows refer to after "xid-".
    return TestCourseContent.docs().getDocument(location).getPermanentId();
  }

  private static String xid(String id)
  {
    return "@X@EmbeddedFile.requestUrlStub@X@bbcswebdav/xid-" + id;
  }

  private static String xidLink(String id)
  {
    return "<img src=\"" + xid(id) + "\">";
  }

  /** Inserts a row with the next pk1 of the table's sequence; returns that pk1. */
  private static String insert(String table, String columns, String values) throws Exception
  {
    // nextval is fetched first so the new row's pk1 is known and can be returned. columns and
    // values are raw SQL fragments placed after pk1.
    String pk1 = TestCourseContent.query("select " + table + "_seq.nextval from dual");
    TestHost.sql("insert into " + table + " (pk1, " + columns + ") values (" + pk1 + ", " + values + ")");
    return pk1;
  }
}
