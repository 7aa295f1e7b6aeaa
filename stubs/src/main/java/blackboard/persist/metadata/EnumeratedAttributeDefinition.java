/*
 * Stand-in of the course-management server's definition of a metadata attribute whose values are
 * the values of an enumerated attribute type.
 */
package blackboard.persist.metadata;

public interface EnumeratedAttributeDefinition extends PropertyAttributeDefinition
{
  interface EnumeratedValue
  {
    Object getEnumValue();

    String getExternalString();
  }

  /** The value for its external (stored) form, or null for null. */
  EnumeratedValue fromExternalString(String value);
}
