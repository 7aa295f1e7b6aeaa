/*
 * Stand-in of the course-management server's staff information persister (table staff_information).
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface StaffInfoDbPersister extends Persister
{
  String TYPE = "StaffInfoDbPersister";
  DbPersisterFactory<StaffInfoDbPersister> Default = DbPersisterFactory.newInstance(StaffInfoDbPersister.class, TYPE);

  void persist(StaffInfo staffInfo, Connection con) throws ValidationException, PersistenceException;
}
