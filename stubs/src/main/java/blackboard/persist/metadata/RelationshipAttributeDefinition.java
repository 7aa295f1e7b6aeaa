/*
 * Stand-in of the course-management server's definition of a metadata attribute that relates the
 * object to other objects (its value is kept as a string of ids).
 */
package blackboard.persist.metadata;

public interface RelationshipAttributeDefinition extends AttributeDefinition
{
}
