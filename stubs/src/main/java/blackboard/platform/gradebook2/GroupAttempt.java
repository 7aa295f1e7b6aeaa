/*
 * Stand-in of the course-management server's attempt of a group on a gradable item, a row of table
 * "group_attempt".
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("group_attempt")
public class GroupAttempt extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(GroupAttempt.class);

  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id _gradableItemId = Id.UNSET_ID;
}
