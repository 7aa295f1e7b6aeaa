/*
 * Stand-in of the course-management server's announcement loader (table announcements).
 */
package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface AnnouncementDbLoader extends Loader
{
  String TYPE = "AnnouncementDbLoader";
  DbLoaderFactory<AnnouncementDbLoader> Default = DbLoaderFactory.newInstance(AnnouncementDbLoader.class, TYPE);

  Announcement loadById(Id id) throws KeyNotFoundException, PersistenceException;

  List<Announcement> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
}
