/*
 * Stand-in of the course-management server's conference loader (table conference_main).
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface ConferenceDbLoader extends Loader
{
  String TYPE = "ConferenceDbLoader";
  DbLoaderFactory<ConferenceDbLoader> Default = DbLoaderFactory.newInstance(ConferenceDbLoader.class, TYPE);

  Conference loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /** The discussion boards of the course, by id. */
  List<Conference> loadAllByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
}
