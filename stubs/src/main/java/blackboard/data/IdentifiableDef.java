/*
 * Stand-in of the course-management server's attribute names of identifiable objects.
 */
package blackboard.data;

public interface IdentifiableDef
{
  String ID = "id";
}
