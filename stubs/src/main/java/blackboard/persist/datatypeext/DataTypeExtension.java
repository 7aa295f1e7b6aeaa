/*
 * Stand-in of the course-management server's data type extension (a data type added by a plug-in).
 */
package blackboard.persist.datatypeext;

public interface DataTypeExtension
{
  String getDisplayName();
}
