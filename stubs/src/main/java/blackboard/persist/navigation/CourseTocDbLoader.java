/*
 * Stand-in of the course-management server's course menu loader (table course_toc).
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface CourseTocDbLoader extends Loader
{
  String TYPE = "CourseTocDbLoader";
  DbLoaderFactory<CourseTocDbLoader> Default = DbLoaderFactory.newInstance(CourseTocDbLoader.class, TYPE);

  CourseToc loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /** The menu entries of the course, by position. */
  List<CourseToc> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  /** The menu entry whose content item is the given one. */
  CourseToc loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException;
}
