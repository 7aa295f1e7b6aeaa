/*
 * Stand-in of the course-management server's view of a file row as the child of another file
 * (files.parent_pk1).
 */
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ChildFile extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = ContentFile.DATA_TYPE;

  public ChildFile()
  {
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public void setParentId(Id id)
  {
    _bbAttributes.setId("ParentId", id);
  }
}
