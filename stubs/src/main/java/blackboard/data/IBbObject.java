/*
 * Stand-in of the course-management server's interface of attribute-backed data objects.
 */
package blackboard.data;

import blackboard.persist.Id;

import java.util.Calendar;

public interface IBbObject extends Identifiable, IRootObject
{
  BbAttributes getBbAttributes();

  void setId(Id id);

  Calendar getCreatedDate();

  void setCreatedDate(Calendar date);

  Calendar getModifiedDate();

  void setModifiedDate(Calendar date);
}
