/*
 * Runs the tool that copies course content files into the content system. A content tree and two
 * menu entries are inserted by SQL, and files are written into the content items' own folders. The
 * copy must follow the content area's menu label and folder titles, skip the application entry and
 * write a log. The other test checks the exit code and message for no arguments, an unknown course
 * and a target folder that does not exist.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

import java.io.File;

import org.junit.Test;

public class CopyCourseFilesToCSToolTest
{
  @Test
  public void copiesTheFilesOfTheContentAreasIntoTheCourseFolder() throws Exception
  {
    Course course = TestHostData.course("extract");
    long pk = ((PkId) course.getId()).getPk1();
    // Four course_contents pk1 values, taken before the inserts so the rows and the files can
    // share them.
    long root = CourseFiles.nextPk1("course_contents");
    long week = CourseFiles.nextPk1("course_contents");
    long item = CourseFiles.nextPk1("course_contents");
    long tools = CourseFiles.nextPk1("course_contents");
    // Root holds Week 1, which holds the Reading item; the fourth row has no parent. The menu
    // entries are root as Documents of type CONTENT and the fourth row as Tools of type
    // APPLICATION.
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, parent_pk1, title, folder_ind) values (" + root + ", " + pk
                 + ", null, 'root', 'Y')",
                 "insert into course_contents (pk1, crsmain_pk1, parent_pk1, title, folder_ind) values (" + week + ", " + pk
                 + ", " + root + ", 'Week 1', 'Y')",
                 "insert into course_contents (pk1, crsmain_pk1, parent_pk1, title) values (" + item + ", " + pk + ", " + week
                 + ", 'Reading')",
                 "insert into course_contents (pk1, crsmain_pk1, title, folder_ind) values (" + tools + ", " + pk + ", 'x', 'Y')",
                 "insert into course_toc (pk1, crsmain_pk1, course_contents_pk1, label, target_type) values "
                 + "(course_toc_seq.nextval, " + pk + ", " + root + ", 'Documents', 'CONTENT')",
                 "insert into course_toc (pk1, crsmain_pk1, course_contents_pk1, label, target_type) values "
                 + "(course_toc_seq.nextval, " + pk + ", " + tools + ", 'Tools', 'APPLICATION')");
    CourseFiles.write(contentFolder(course, root), "syllabus.txt", "syllabus");
    // Files of the Reading item, one of them in a subfolder.
    CourseFiles.write(contentFolder(course, item), "notes.txt", "notes", "pics/p.txt", "picture");
    CourseFiles.write(contentFolder(course, tools), "tool.txt", "not in a content area");

    // With no target given, the copy goes to <courseId>_files inside the course folder, as base
    // shows.
    TestHost.ToolRun run = TestHost.run(new CopyCourseFilesToCSTool(course.getCourseId(), null));
    assertEquals(run.output, 0, run.exitCode);
    String base = "/courses/" + course.getCourseId() + "/" + course.getCourseId() + "_files";
    assertEquals("syllabus", CourseFiles.text(base + "/Documents/syllabus.txt"));
    // The item's files land in its parent folder, Week 1; no Reading folder is made.
    assertEquals("notes", CourseFiles.text(base + "/Documents/Week 1/notes.txt"));
    assertEquals("picture", CourseFiles.text(base + "/Documents/Week 1/pics/p.txt"));
    // The APPLICATION entry is not copied.
    assertNull(CourseFiles.id(base + "/Tools"));
    assertTrue(CourseFiles.text(base + "/extraction_log.txt").contains(course.getCourseId()));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(CopyCourseFilesToCSTool.class);
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the course id for the course to extract"));

    run = TestHost.run(new CopyCourseFilesToCSTool(TestHostData.unique("nocourse"), null));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("A course with the provided course id does not exist."));

    Course course = TestHostData.course("extract");
    run = TestHost.run(new CopyCourseFilesToCSTool(course.getCourseId(), "/institution/" + course.getCourseId()));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Directory /institution/" + course.getCourseId() + " does not exist."));
  }

  /**
   * Returns the file manager's folder for one content item, whose Id is built from the pk1.
   */
  private static File contentFolder(Course course, long contentPk1) throws Exception
  {
    CourseContentFileManager files = (CourseContentFileManager) FileSystemServiceFactory.getInstance()
        .getFileManager(Content.DATA_TYPE);
    return files.getRootDirectory(course, Id.generateId(Content.DATA_TYPE, contentPk1));
  }
}
