/*
 * Stand-in of the course-management server's form element that can show its value.
 */
package blackboard.servlet.form;

public interface IViewableElement
{
  String getDisplayValue();
}
