/*
 * Stand-in of the course-management server's extended course loader (same as the course loader).
 */
package blackboard.persist.course.impl;

public class CourseDbLoaderExImpl extends CourseDbLoaderImpl
{
}
