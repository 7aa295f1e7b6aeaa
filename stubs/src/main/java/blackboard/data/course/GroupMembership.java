/*
 * Stand-in of the course-management server's group membership: a row of group_users linking a
 * group to a course membership.
 */
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class GroupMembership extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(GroupMembership.class);

  public GroupMembership()
  {
    _bbAttributes.setId("groupId", Id.UNSET_ID);
    _bbAttributes.setId("courseMembershipId", Id.UNSET_ID);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("groupId");
  }
}
