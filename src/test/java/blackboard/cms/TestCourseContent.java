package blackboard.cms;

import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A course's content as the host keeps it (menu areas, items in course_contents, their files on disk and in table
 * files) and its files in the content system, for the tests of copying, archiving, moving and extracting files.
 */
public final class TestCourseContent
{
  private TestCourseContent()
  {
  }

  /** A content area of the course menu; returns its root folder. */
  public static Id area(Course course, String label) throws Exception
  {
    // The root folder row has no parent.
    Id root = row(course, null, label, "Y", null, null);
    // This course_toc row puts the root folder on the course menu. The label goes into the SQL as
    // a literal, so it must hold no single quote.
    TestHost.sql("insert into course_toc (pk1, crsmain_pk1, course_contents_pk1, label) values (course_toc_seq.nextval, "
                 + pk1(course.getId()) + ", " + pk1(root) + ", '" + label + "')");
    return root;
  }

  public static Id folder(Course course, Id parent, String title) throws Exception
  {
    return row(course, parent, title, "Y", null, null);
  }

  /** An item with the handler (e.g. resource/content-file) and HTML body (may be null). */
  public static Id item(Course course, Id parent, String title, String handler, String body) throws Exception
  {
    return row(course, parent, title, "N", handler, body);
  }

  /** Writes the file into the item's folder on disk and lists it (stored LOCAL, action LINK) in table files. */
  public static File attach(Course course, Id content, String fileName, String text) throws Exception
  {
    // The file goes into the item's folder on disk before its row is added.
    File file = write(new File(contentDir(course, content), fileName), text);
    // The file name is also a SQL literal here, so it must hold no single quote. file_name and
    // link_name get the same value.
    TestHost.sql("insert into files (pk1, course_contents_pk1, file_name, link_name) values (files_seq.nextval, "
                 + pk1(content) + ", '" + fileName + "', '" + fileName + "')");
    return file;
  }

  /** The item's folder on disk: <course folder>/content/<content id>. */
  public static File contentDir(Course course, Id content) throws Exception
  {
    return ((CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE))
        .getRootDirectory(course, content);
  }

  public static File write(File file, String text) throws Exception
  {
    // The missing parent folders are created first. If they cannot be made, Files.write fails.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  /** The course's home folder in the content system (made when missing). */
  public static String home(Course course) throws Exception
  {
    return docs().findOrCreateCourseHomeDirectory(course).getLocation();
  }

  /** Writes a file of the text into the content-system folder, making the missing folders of the path. */
  public static ResourceFile csFile(String folder, String path, String text) throws Exception
  {
    String dir = folder;
    // For "a/b/c.txt" under X, this makes X/a and X/a/b when they are missing, then the file c.txt
    // in X/a/b.
    String[] names = path.split("/");
    for (int i = 0; i < names.length - 1; i++)
    {
      if (docs().getDocument(dir + "/" + names[i]) == null)
      {
        docs().createFolder(dir, names[i]);
      }
      dir += "/" + names[i];
    }
    // A file that already exists raises an error instead of being replaced.
    return docs().createFile(dir, names[names.length - 1], new ByteArrayInputStream(text.getBytes("UTF-8")),
                             IDocumentManager.DuplicateFileHandling.ThrowError);
  }

  /** The paths of the folders and files below the content-system folder, relative to it and sorted. */
  public static List<String> listing(String folder) throws Exception
  {
    List<String> paths = new ArrayList<String>();
    for (Resource r : docs().getDocumentListing(folder, DocumentManagerEx.SearchDepth.INCLUDE_CHILDREN))
    {
      // The folder and the following '/' are cut off: for folder "/x", "/x/a/b" gives "a/b". The
      // folder path must therefore have no trailing slash.
      paths.add(r.getLocation().substring(folder.length() + 1));
    }
    // The paths are sorted so tests do not depend on the order of the listing.
    Collections.sort(paths);
    return paths;
  }

  /** The text of the content-system file. */
  public static String read(String location) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    docs().writeToLocalOutputStream(location, out);
    // The bytes are decoded as UTF-8, the same charset csFile writes.
    return out.toString("UTF-8");
  }

  public static DocumentManagerImpl docs()
  {
    // The cast gives access to the implementation's methods, such as
    // findOrCreateCourseHomeDirectory.
    return (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
  }

  /** The first column of the first row of the query, or null. */
  public static String query(String sql) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      ResultSet rs = con.createStatement().executeQuery(sql);
      // This returns null both when no row comes back and when the column is SQL null.
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  public static long pk1(Id id)
  {
    // Only a PkId works; any other Id throws ClassCastException.
    return ((PkId) id).getPk1();
  }

  private static Id row(Course course, Id parent, String title, String folder, String handler, String body)
    throws Exception
  {
    // The key is taken from the sequence beforehand so the new row's id can be returned.
    long pk1 = Long.parseLong(query("select course_contents_seq.nextval from dual"));
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      java.sql.PreparedStatement stmt = con.prepareStatement(
          "insert into course_contents (pk1, crsmain_pk1, parent_pk1, title, main_data, text_format_type, "
          + "cnthndlr_handle, folder_ind) values (?, ?, ?, ?, ?, 'H', ?, ?)");
      stmt.setLong(1, pk1);
      stmt.setLong(2, pk1(course.getId()));
      // A root folder gets a NULL parent_pk1.
      stmt.setObject(3, parent == null ? null : pk1(parent));
      stmt.setString(4, title);
      stmt.setString(5, body);
      stmt.setString(6, handler);
      // The folder flag is "Y" for folders and "N" for items.
      stmt.setString(7, folder);
      stmt.executeUpdate();
      stmt.close();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    return new PkId(Content.DATA_TYPE, pk1);
  }
}
