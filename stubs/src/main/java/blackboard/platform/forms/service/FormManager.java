/*
 * Stand-in of the course-management server's manager of metadata forms.
 */
package blackboard.platform.forms.service;

public interface FormManager
{
}
