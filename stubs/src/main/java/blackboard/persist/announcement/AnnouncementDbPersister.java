/*
 * Stand-in of the course-management server's announcement persister (table announcements).
 */
package blackboard.persist.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface AnnouncementDbPersister extends Persister
{
  String TYPE = "AnnouncementDbPersister";
  DbPersisterFactory<AnnouncementDbPersister> Default =
      DbPersisterFactory.newInstance(AnnouncementDbPersister.class, TYPE);

  /** Stores the announcement row only (no notifications). */
  void persistSimple(Announcement announcement, Connection con) throws ValidationException, PersistenceException;
}
