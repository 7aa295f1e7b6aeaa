/*
 * Stand-in of the course-management server's staff information entry (or folder of entries): a row
 * of staff_information.
 */
package blackboard.data.content;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class StaffInfo extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(StaffInfo.class);

  public StaffInfo()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("SirTitle", null);
    _bbAttributes.setString("GivenName", null);
    _bbAttributes.setString("FamilyName", null);
    _bbAttributes.setObject("Biography", new FormattedText());
    _bbAttributes.setString("ImageFile", null);
    _bbAttributes.setBoolean("IsFolder", Boolean.FALSE);
    _bbAttributes.setBoolean("IsAvailable", Boolean.TRUE);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public String getSirTitle()
  {
    return _bbAttributes.getSafeString("SirTitle");
  }

  public String getGivenName()
  {
    return _bbAttributes.getSafeString("GivenName");
  }

  public String getFamilyName()
  {
    return _bbAttributes.getSafeString("FamilyName");
  }

  public FormattedText getBiography()
  {
    return (FormattedText) _bbAttributes.getObject("Biography");
  }

  public void setBiography(FormattedText text)
  {
    _bbAttributes.setObject("Biography", text);
  }

  public BbFile getImageFile()
  {
    String path = _bbAttributes.getString("ImageFile");
    return path == null ? null : new BbFile(path);
  }

  public void setImageFile(BbFile file)
  {
    _bbAttributes.setString("ImageFile", file == null ? null : file.getPath());
  }

  public boolean getIsFolder()
  {
    return _bbAttributes.getSafeBoolean("IsFolder");
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }
}
