/*
 * Stand-in of the course-management server's interface of objects whose metadata is edited through a form.
 */
package blackboard.platform.forms;

public interface FormEditable
{
}
