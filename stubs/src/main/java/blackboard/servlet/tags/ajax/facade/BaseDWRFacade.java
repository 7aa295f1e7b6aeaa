/*
 * Stand-in of the course-management server's base class of the objects its pages call through AJAX.
 */
package blackboard.servlet.tags.ajax.facade;

public class BaseDWRFacade
{
}
