/*
 * Stand-in of the course-management server's gradable item (a column of a course's grade center),
 * a row of table "gradebook_main".
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("gradebook_main")
public class GradableItem extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(GradableItem.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId = Id.UNSET_ID;
}
