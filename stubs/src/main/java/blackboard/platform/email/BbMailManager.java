/*
 * Stand-in of the course-management server's e-mail manager.
 */
package blackboard.platform.email;

public interface BbMailManager
{
  BbMail createMessage();
}
