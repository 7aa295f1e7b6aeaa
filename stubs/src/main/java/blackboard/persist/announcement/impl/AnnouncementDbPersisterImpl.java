/*
 * Stand-in of the course-management server's announcement persister: writes announcements.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class AnnouncementDbPersisterImpl extends NewBaseDbPersister<Announcement> implements AnnouncementDbPersister
{
  public AnnouncementDbPersisterImpl()
  {
    super(false);
  }

  public void persistSimple(Announcement announcement, Connection con) throws ValidationException, PersistenceException
  {
    doPersist(AnnouncementDbMap.MAP, announcement, con);
  }
}
