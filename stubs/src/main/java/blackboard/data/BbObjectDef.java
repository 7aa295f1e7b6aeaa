/*
 * Stand-in of the course-management server's attribute names common to all BbObjects.
 */
package blackboard.data;

public interface BbObjectDef extends IdentifiableDef
{
  String CREATED_DATE = "CreatedDate";
  String MODIFIED_DATE = "ModifiedDate";
}
