package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Represents the association between a Portfolio and a BasicPortfolioFolder
 * 
 * 
 */
public class BasicPortfolioFolderAssociation implements Identifiable
{
  /**
   * Ids start as Id.UNSET_ID rather than null until they are set or loaded.
   */
  private Id _id = Id.UNSET_ID;
  private Id _portfolioId = Id.UNSET_ID;
  private Id _portfolioFolderId = Id.UNSET_ID;
  /**
   * Stays null until set by the caller or filled from the created-date column on load.
   */
  private Calendar _createdDate = null;

  /**
   * Shared by every instance. The DB map uses it as the data type of the ID mapping.
   */
  public static final DataType DATA_TYPE = new DataType(BasicPortfolioFolderAssociation.class);

  public BasicPortfolioFolderAssociation()
  {

  }

  /**
   * Returns the unique ID for a folder association.
   * 
   * @return Returns the Id.
   */
  @Override
  public Id getId()
  {
    return _id;
  }

  /**
   * The unique ID of the folder association.
   * 
   * @param id The Id to set.
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * The portfolio
   * 
   * @return Id
   */
  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  /**
   * The portfolio
   * 
   * @param id
   */
  public void setPortfolioId(Id id)
  {
    _portfolioId = id;
  }

  /**
   * The folder
   * 
   * @return Id
   */
  public Id getPortfolioFolderId()
  {
    return _portfolioFolderId;
  }

  /**
   * The folder
   * 
   * @param id
   */
  public void setPortfolioFolderId(Id id)
  {
    _portfolioFolderId = id;
  }

  /**
   * @return Calendar
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * @param createdDate
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  /**
   * Returns this objects dataType, used to relate data objects and variations of their keys.
   * 
   * @return Returns the data type.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
