/*
 * Stand-in of the course-management server's announcement loader: reads announcements.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class AnnouncementDbLoaderImpl extends NewBaseDbLoader<Announcement> implements AnnouncementDbLoader
{
  public Announcement loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public List<Announcement> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("id");
    return loadList(query, null);
  }
}
