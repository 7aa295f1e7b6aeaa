/*
 * Stand-in of the course-management server's definition of a metadata attribute that holds a value.
 */
package blackboard.persist.metadata;

public interface PropertyAttributeDefinition extends AttributeDefinition
{
  enum ValueType
  {
    UniqueId, TinyString, ShortString, MediumString, LongString, UnlimitedString, FormattedText, Integer, Float,
    Long, Date, Time, DateTime, Id, LoadableUserId, LoadableCourseId, Boolean, Enum
  }

  ValueType getValueType();

  /** Sets the attribute of this definition on the object (a data object with BbAttributes). */
  void setValue(Object obj, Object value);
}
