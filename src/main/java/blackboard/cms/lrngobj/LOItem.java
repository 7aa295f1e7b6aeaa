/*
 * Represents one learning object item as named attributes in the inherited attribute store: its
 * descriptive text fields, the ids of its submitter, approver and category, two availability
 * flags, submission and approval dates, and a review status. The constructor registers every
 * attribute with an initial value before any getter runs. Each getter and setter then reads or
 * writes one attribute by its string key, which must match the key used in the constructor. The
 * nested Status enum supplies the three review states that LOItemManager filters on.
 */
package blackboard.cms.lrngobj;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

import java.util.Calendar;

/**
 * Learning object item.
 *
 */
@PublicAPI
public class LOItem extends BbObject
{
  private static final long serialVersionUID = -6144638240462054120L;
  public static final DataType DATA_TYPE = new DataType(LOItem.class);

  public LOItem()
  {
    // New items start pending; the manager's title and text searches return only APPROVED items,
    // so an item stays out of them until its status changes.
    _bbAttributes.setBbEnum("Status", Status.PENDING);
    _bbAttributes.setCalendar("SubmittedDate", null);
    _bbAttributes.setCalendar("ApprovedDate", null);
    // Both flags start null, yet the setters take a primitive boolean, so once set a flag can't be
    // returned to null through this class.
    _bbAttributes.setBoolean("AvailableExternalInd", null);
    _bbAttributes.setBoolean("AvailableInternalInd", null);
    _bbAttributes.setId("SubmitterId", Id.UNSET_ID);
    _bbAttributes.setId("ApproverId", Id.UNSET_ID);
    // LOItemManager's uncategorized queries select items whose CategoryId is null.
    _bbAttributes.setId("CategoryId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setString("LearningObjectives", null);
    _bbAttributes.setString("Keywords", null);
    _bbAttributes.setString("Authors", null);
    _bbAttributes.setString("FileEntryPath", null);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public String getFileEntryPath()
  {
    return _bbAttributes.getSafeString("FileEntryPath");
  }

  public void setFileEntryPath(String path)
  {
    _bbAttributes.setString("FileEntryPath", path);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }

  public String getLearningObjectives()
  {
    return _bbAttributes.getSafeString("LearningObjectives");
  }

  public void setLearningObjectives(String learningObjectives)
  {
    _bbAttributes.setString("LearningObjectives", learningObjectives);
  }

  public String getKeywords()
  {
    return _bbAttributes.getSafeString("Keywords");
  }

  public void setKeywords(String keywords)
  {
    _bbAttributes.setString("Keywords", keywords);
  }

  public String getAuthors()
  {
    return _bbAttributes.getSafeString("Authors");
  }

  public void setAuthors(String authors)
  {
    _bbAttributes.setString("Authors", authors);
  }

  public Id getSubmitterId()
  {
    return _bbAttributes.getSafeId("SubmitterId");
  }

  public void setSubmitterId(Id id)
  {
    _bbAttributes.setId("SubmitterId", id);
  }

  public Id getApproverId()
  {
    return _bbAttributes.getSafeId("ApproverId");
  }

  public void setApproverId(Id id)
  {
    _bbAttributes.setId("ApproverId", id);
  }

  public Id getCategoryId()
  {
    return _bbAttributes.getSafeId("CategoryId");
  }

  public void setCategoryId(Id id)
  {
    _bbAttributes.setId("CategoryId", id);
  }

  public boolean getAvailableExternalInd()
  {
    return _bbAttributes.getSafeBoolean("AvailableExternalInd");
  }

  public void setAvailableExternalInd(boolean val)
  {
    _bbAttributes.setBoolean("AvailableExternalInd", val);
  }

  public boolean getAvailableInternalInd()
  {
    return _bbAttributes.getSafeBoolean("AvailableInternalInd");
  }

  public void setAvailableInternalInd(boolean val)
  {
    _bbAttributes.setBoolean("AvailableInternalInd", val);
  }

  public Calendar getSubmittedDate()
  {
    // Uses plain getCalendar rather than a safe getter, and the constructor stores null, so
    // callers should expect null until a date is set.
    return _bbAttributes.getCalendar("SubmittedDate");
  }

  public void setSubmittedDate(Calendar cal)
  {
    _bbAttributes.setCalendar("SubmittedDate", cal);
  }

  public Calendar getApprovedDate()
  {
    return _bbAttributes.getCalendar("ApprovedDate");
  }

  public void setApprovedDate(Calendar cal)
  {
    _bbAttributes.setCalendar("ApprovedDate", cal);
  }

  public Status getStatus()
  {
    // The store hands back a general BbEnum, hence the cast.
    return (Status)_bbAttributes.getBbEnum("Status");
  }

  public void setStatus(Status eStatus)
  {
    _bbAttributes.setBbEnum("Status", eStatus);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public static final class Status extends BbEnum
  {
    private static final long serialVersionUID = 1410841047505310247L;

    public static final Status PENDING  = new Status("PENDING");
    public static final Status APPROVED = new Status("APPROVED");
    public static final Status REJECTED = new Status("REJECTED");

    /**
     * DEFAULT resolves to REJECTED, which differs from the PENDING value the constructor gives new
     * items.
     */
    public static final Status DEFAULT = (Status)defineDefault(REJECTED);

    /**
     * Private, so PENDING, APPROVED and REJECTED are the only instances.
     */
    private Status(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Status[] getValues()
    {
      return (Status[])BbEnum.getValues(Status.class);
    }

    public static Status fromExternalString(String externalString)
          throws IllegalArgumentException
    {
      // Resolves a string through BbEnum's registry of Status values and is declared to throw
      // IllegalArgumentException.
      return (Status)BbEnum.fromExternalString(externalString, Status.class);
    }
  }

}
