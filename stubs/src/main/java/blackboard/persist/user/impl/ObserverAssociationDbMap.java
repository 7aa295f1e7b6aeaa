/*
 * Stand-in of the course-management server's map of the observer associations (table
 * observer_association: an observer and a user they observe).
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class ObserverAssociationDbMap
{
  /** One row of observer_association. */
  public static class ObserverAssociation
  {
    public static final DataType DATA_TYPE = new DataType(ObserverAssociation.class);

    private Id _id = Id.UNSET_ID;
    private Id _observerId = Id.UNSET_ID;
    private Id _userId = Id.UNSET_ID;

    public void setId(Id id)
    {
      _id = id;
    }

    public void setObserverId(Id id)
    {
      _observerId = id;
    }

    public void setUserId(Id id)
    {
      _userId = id;
    }
  }

  public static final DbObjectMap MAP = new ReflectionObjectMap(ObserverAssociation.class, "observer_association");

  static
  {
    MAP.addMapping(new IdMapping("id", ObserverAssociation.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("observerId", User.DATA_TYPE, "observer_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
  }
}
