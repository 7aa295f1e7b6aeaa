/*
 * Stand-in of the course-management server's course menu entry (table of contents): a row of course_toc.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CourseToc extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(CourseToc.class);

  public CourseToc()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setString("Label", null);
    _bbAttributes.setBbEnum("TargetType", Target.CONTENT);
    _bbAttributes.setBoolean("AllowGuests", Boolean.FALSE);
    _bbAttributes.setBoolean("AllowObservers", Boolean.FALSE);
    _bbAttributes.setInteger("Position", 0);
  }

  /** The root content item of a CONTENT area, or the item of a CONTENT_ITEM entry. */
  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  public Target getTargetType()
  {
    return (Target) _bbAttributes.getBbEnum("TargetType");
  }

  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean("AllowObservers");
  }

  public static final class Target extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    /** A content area: a folder of items. */
    public static final Target CONTENT = new Target("CONTENT");
    /** A single content item. */
    public static final Target CONTENT_ITEM = new Target("CONTENT_ITEM");

    private Target(String name)
    {
      super(name);
    }
  }
}
