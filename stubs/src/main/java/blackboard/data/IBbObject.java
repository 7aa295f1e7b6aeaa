/*
 * Stand-in of the course-management server's interface of attribute-backed data objects.
 */
package blackboard.data;

public interface IBbObject extends Identifiable, IRootObject
{
  BbAttributes getBbAttributes();
}
