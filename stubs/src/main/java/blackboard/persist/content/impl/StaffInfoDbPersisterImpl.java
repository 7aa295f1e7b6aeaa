/*
 * Stand-in of the course-management server's staff information persister: writes staff_information.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class StaffInfoDbPersisterImpl extends NewBaseDbPersister<StaffInfo> implements StaffInfoDbPersister
{
  public StaffInfoDbPersisterImpl()
  {
    super(false);
  }

  public void persist(StaffInfo staffInfo, Connection con) throws ValidationException, PersistenceException
  {
    doPersist(StaffInfoDbMap.MAP, staffInfo, con);
  }
}
