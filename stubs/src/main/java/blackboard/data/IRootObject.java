/*
 * Stand-in of the course-management server's root data object interface.
 */
package blackboard.data;

public interface IRootObject
{
  void validate() throws ValidationException;
}
