/*
 * Stand-in of the course-management server's staff information loader (table staff_information).
 */
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface StaffInfoDbLoader extends Loader
{
  String TYPE = "StaffInfoDbLoader";
  DbLoaderFactory<StaffInfoDbLoader> Default = DbLoaderFactory.newInstance(StaffInfoDbLoader.class, TYPE);

  StaffInfo loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /** All entries and folders of the course. */
  List<StaffInfo> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
}
