/*
 * Stand-in of the course-management server's conference loader: reads conference_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class ConferenceDbLoaderImpl extends NewBaseDbLoader<Conference> implements ConferenceDbLoader
{
  public Conference loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public List<Conference> loadAllByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("id");
    return loadList(query, null);
  }
}
