/*
 * Stand-in of the course-management server's creation date mapping: property "CreatedDate", column
 * dtcreated, set to the current time when the row is inserted.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbObjectDef;

public class DateCreatedMapping extends CalendarMapping
{
  public DateCreatedMapping()
  {
    super(BbObjectDef.CREATED_DATE, "dtcreated", Use.INPUT, Use.NONE, false);
  }
}
