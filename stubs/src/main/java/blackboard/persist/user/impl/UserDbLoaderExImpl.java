/*
 * Stand-in of the course-management server's extended user loader (same as the user loader).
 */
package blackboard.persist.user.impl;

public class UserDbLoaderExImpl extends UserDbLoaderImpl
{
}
