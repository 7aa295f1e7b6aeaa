/*
 * Stand-in of the course-management server's staff information loader: reads staff_information.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class StaffInfoDbLoaderImpl extends NewBaseDbLoader<StaffInfo> implements StaffInfoDbLoader
{
  public StaffInfo loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(StaffInfoDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public List<StaffInfo> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(StaffInfoDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("id");
    return loadList(query, null);
  }
}
