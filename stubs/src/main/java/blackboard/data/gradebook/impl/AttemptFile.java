/*
 * Stand-in of the course-management server's file of a grade book attempt: a row of attempt_files.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class AttemptFile extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(AttemptFile.class);

  /** Whether the student submitted the file or the grader returned it. */
  public enum FileType
  {
    ATTEMPT, FEEDBACK
  }

  public AttemptFile()
  {
    _bbAttributes.setId("OutcomeDefinitionId", Id.UNSET_ID);
    _bbAttributes.setId("AttemptId", Id.UNSET_ID);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setObject("FileType", FileType.ATTEMPT);
  }

  public Id getAttemptId()
  {
    return _bbAttributes.getSafeId("AttemptId");
  }

  public String getName()
  {
    return _bbAttributes.getSafeString("Name");
  }

  public FileType getFileType()
  {
    return (FileType) _bbAttributes.getObject("FileType");
  }
}
