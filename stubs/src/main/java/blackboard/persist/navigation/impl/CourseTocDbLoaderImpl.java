/*
 * Stand-in of the course-management server's course menu loader: reads course_toc.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.CourseTocDbLoader;

import java.util.List;

public class CourseTocDbLoaderImpl extends NewBaseDbLoader<CourseToc> implements CourseTocDbLoader
{
  public CourseToc loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public List<CourseToc> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("Position");
    query.addOrderBy("id");
    return loadList(query, null);
  }

  public CourseToc loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);
    query.addWhere("ContentId", contentId);
    return loadObject(query, null);
  }
}
