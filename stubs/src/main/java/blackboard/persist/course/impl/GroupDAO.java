/*
 * Stand-in of the course-management server's data access object of course groups (table groups).
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class GroupDAO
{
  private static final GroupDAO INSTANCE = new GroupDAO();

  public static GroupDAO get()
  {
    return INSTANCE;
  }

  /** The groups of the course, by title. */
  public List<Group> loadByCourseId(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(GroupDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("Title");
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    return query.getResults();
  }
}
