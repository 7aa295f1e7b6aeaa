/*
 * Stand-in of the course-management server's modification date mapping: property "ModifiedDate",
 * column dtmodified, set to the current time whenever the row is inserted or updated.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbObjectDef;

public class DateModifiedMapping extends CalendarMapping
{
  public DateModifiedMapping()
  {
    super(BbObjectDef.MODIFIED_DATE, "dtmodified", Use.INPUT, Use.INPUT, false);
  }
}
