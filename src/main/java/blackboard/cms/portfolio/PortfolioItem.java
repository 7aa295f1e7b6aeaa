package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

/**
 * Class that represents an item (content) in a portfolio page.
 */
@PublicAPI
public class PortfolioItem
  extends BbObject
{
  private static final long serialVersionUID = -7723012159535038518L;

  /**
   * DataType object for this class.
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioItem.class);

  /**
   * Constructor.
   */
  public PortfolioItem()
  {
    _bbAttributes.setBoolean("AvailableInd", null);
    _bbAttributes.setString("FileEntryPath", null);
    _bbAttributes.setString("Href", null);
    _bbAttributes.setString("Html", null);
    _bbAttributes.setId("PortfolioId", Id.UNSET_ID);
    // Position starts as null rather than 0, so an item can exist without a place on its page.
    _bbAttributes.setInteger("Position", null);
    _bbAttributes.setString("Title", null);
    // Type is a free string, and nothing in this class restricts its values.
    _bbAttributes.setString("Type", null);
  }

  /**
   * @return the availableInd
   */
  public boolean getAvailableInd()
  {
    // Returns a primitive, so callers cannot tell an indicator still holding its constructor null
    // from whatever getSafeBoolean yields for it.
    return _bbAttributes.getSafeBoolean("AvailableInd");
  }

  /**
   * @param availableInd
   *          the availableInd to set
   */
  public void setAvailableInd(boolean availableInd)
  {
    _bbAttributes.setBoolean("AvailableInd", availableInd);
  }

  /**
   * @return the fileEntryPath
   */
  public String getFileEntryPath()
  {
    return _bbAttributes.getSafeString("FileEntryPath");
  }

  /**
   * @param fileEntryPath
   *          the fileEntryPath to set
   */
  public void setFileEntryPath(String fileEntryPath)
  {
    _bbAttributes.setString("FileEntryPath", fileEntryPath);
  }

  /**
   * @return the href
   */
  public String getHref()
  {
    return _bbAttributes.getSafeString("Href");
  }

  /**
   * @param href
   *          the href to set
   */
  public void setHref(String href)
  {
    _bbAttributes.setString("Href", href);
  }

  /**
   * @return the html
   */
  public String getHtml()
  {
    return _bbAttributes.getSafeString("Html");
  }

  /**
   * @param html
   *          the html to set
   */
  public void setHtml(String html)
  {
    _bbAttributes.setString("Html", html);
  }

  /**
   * @return the portfolioId
   */
  public Id getPortfolioId()
  {
    return _bbAttributes.getSafeId("PortfolioId");
  }

  /**
   * @param portfolioId
   *          the portfolioId to set
   */
  public void setPortfolioId(Id portfolioId)
  {
    // Links the item to its portfolio; a new item returns Id.UNSET_ID here until this is called.
    _bbAttributes.setId("PortfolioId", portfolioId);
  }

  /**
   * @return the position
   */
  public int getPosition()
  {
    Integer position = _bbAttributes.getInteger("Position");
    // An unset position reads as 0. An item never positioned is therefore indistinguishable here
    // from one set to 0.
    return ( position == null ) ? 0 : position;
  }

  /**
   * @param position
   *          the position to set
   */
  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
  }

  /**
   * @return the title
   */
  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  /**
   * @return the type
   */
  public String getType()
  {
    return _bbAttributes.getSafeString("Type");
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(String type)
  {
    _bbAttributes.setString("Type", type);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.data.BbObject#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
