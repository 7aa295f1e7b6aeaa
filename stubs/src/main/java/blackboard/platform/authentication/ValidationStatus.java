/*
 * Stand-in of the course-management server's result of a credential check.
 */
package blackboard.platform.authentication;

public enum ValidationStatus
{
  Success, Failure, Error
}
