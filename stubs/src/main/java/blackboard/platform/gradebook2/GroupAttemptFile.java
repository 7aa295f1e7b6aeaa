/*
 * Stand-in of the course-management server's file of a group attempt, a row of table
 * "group_attempt_files"; the file itself is in the attempt's folder (GradebookFileManager).
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("group_attempt_files")
public class GroupAttemptFile extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(GroupAttemptFile.class);

  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId = Id.UNSET_ID;

  @Column("name")
  private String _name;

  @Column("file_type")
  private AttemptFile.FileType _fileType;

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public String getName()
  {
    return _name;
  }

  public AttemptFile.FileType getFileType()
  {
    return _fileType;
  }
}
