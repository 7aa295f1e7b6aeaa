/*
 * Stand-in of the course-management server's course clone settings of data integration.
 */
package blackboard.platform.dataintegration.mapping;

public class CourseCloneConfig
{
  /** Which content-system files a course copy takes along. */
  public enum CloneOptions
  {
    /** Only the links; the linked files stay where they are. */
    LINKS,
    /** The links, and copies of the files registered to the course. */
    LINKS_AND_REGISTERED,
    /** The links, and copies of all files of the course's folder. */
    LINKS_AND_COURSE_FILES
  }
}
