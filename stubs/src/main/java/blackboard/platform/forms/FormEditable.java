/*
 * Stand-in of the course-management server's interface of objects whose metadata is edited through a form.
 */
package blackboard.platform.forms;

import blackboard.persist.Id;

public interface FormEditable
{
  Id getAssociatedFormId();

  void setAssociatedFormId(Id formId);
}
