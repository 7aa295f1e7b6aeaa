/*
 * Stand-in of the course-management server's course (or organization): a row of course_main.
 */
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Course extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Course.class);

  public Course()
  {
    _bbAttributes.setString("CourseId", null);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("BatchUid", null);
    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("ServiceLevelType", ServiceLevel.FULL);
    _bbAttributes.setBoolean("IsAvailable", Boolean.TRUE);
    _bbAttributes.setBoolean("AllowGuests", Boolean.FALSE);
    _bbAttributes.setBoolean("AllowObservers", Boolean.FALSE);
    _bbAttributes.setString("BannerImage", null);
    _bbAttributes.setInteger("RowStatus", 0);
  }

  public String getCourseId()
  {
    return _bbAttributes.getSafeString("CourseId");
  }

  public void setCourseId(String courseId)
  {
    _bbAttributes.setString("CourseId", courseId);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString("BatchUid");
  }

  public ServiceLevel getServiceLevelType()
  {
    return (ServiceLevel) _bbAttributes.getBbEnum("ServiceLevelType");
  }

  public boolean isOrganization()
  {
    return getServiceLevelType() == ServiceLevel.COMMUNITY;
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  /** The banner image; its path is kept in column banner_url. */
  public BbFile getBannerImageFile()
  {
    String path = _bbAttributes.getString("BannerImage");
    return path == null ? null : new BbFile(path);
  }

  public void setBannerImageFile(BbFile file)
  {
    _bbAttributes.setString("BannerImage", file == null ? null : file.getPath());
  }

  public static final class ServiceLevel extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    public static final ServiceLevel FULL = new ServiceLevel("FULL");
    public static final ServiceLevel COMMUNITY = new ServiceLevel("COMMUNITY");
    /** Courses the server keeps for itself. */
    public static final ServiceLevel SYSTEM = new ServiceLevel("SYSTEM");

    private ServiceLevel(String name)
    {
      super(name);
    }

    public static ServiceLevel[] getValues()
    {
      return (ServiceLevel[]) BbEnum.getValues(ServiceLevel.class);
    }
  }
}
