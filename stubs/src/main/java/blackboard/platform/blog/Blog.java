/*
 * Stand-in of the course-management server's blog or journal of a course (or of a group of the
 * course), a row of table "blogs".
 */
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("blogs")
public class Blog extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(Blog.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId = Id.UNSET_ID;

  /** Set for the blog of a group. */
  @Column("group_pk1")
  @RefersTo(Group.class)
  private Id _groupId = Id.UNSET_ID;

  @Column("title")
  private String _title;

  @Column({ "description", "description_type" })
  private FormattedText _description;

  @Column("is_journal")
  private boolean _isJournal;

  @Column("available_ind")
  private boolean _available;

  @Column("start_date")
  private Calendar _startDate;

  @Column("end_date")
  private Calendar _endDate;

  public boolean isGroupBlog()
  {
    return Id.isValid(_groupId);
  }

  public String getTitle()
  {
    return _title;
  }

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    _description = description;
  }

  public boolean getIsJournal()
  {
    return _isJournal;
  }

  public boolean isAvailable()
  {
    return _available;
  }

  /** True when now is within the start and end dates (a missing date does not limit). */
  public boolean isNowBetweenStartAndEndDate()
  {
    Calendar now = Calendar.getInstance();
    return (_startDate == null || !now.before(_startDate)) && (_endDate == null || !now.after(_endDate));
  }
}
