package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

/**
 * Portfolio object.
 */
@PublicAPI
public class Portfolio
    extends BbObject
{
  /**
   * Fixed so that serialized Portfolio instances stay readable; changing it makes Java reject
   * previously serialized objects.
   */
  private static final long serialVersionUID = -4650254648695207041L;

  /**
   * DataType object for this class.
   */
  public static final DataType DATA_TYPE = new DataType(Portfolio.class);

  /**
   * Constructor.
   */
  public Portfolio()
  {
    // Every attribute key is registered up front, so each getter reads a key that already exists.
    // The key strings must stay identical across the constructor, getter and setter.
    _bbAttributes.setBoolean("AccountsAccessInd", null);
    _bbAttributes.setBoolean("AvailableInd", null);
    _bbAttributes.setString("BgColor", null);
    // Ids start as Id.UNSET_ID rather than null, so a new portfolio has no owner or button style
    // until the setters are called.
    _bbAttributes.setId("ButtonStyleId", Id.UNSET_ID);
    _bbAttributes.setBoolean("CommentsSharedInd", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setString("LearningObjectives", null);
    _bbAttributes.setId("OwnerId", Id.UNSET_ID);
    _bbAttributes.setString("TextColor", null);
    _bbAttributes.setBoolean("TextNavInd", null);
    _bbAttributes.setString("Title", null);
  }

  /**
   * @return the _availableInd
   */
  public boolean getAvailableInd()
  {
    // The boolean getters return a primitive. Callers cannot tell an indicator still holding its
    // constructor null apart from whatever getSafeBoolean yields for it.
    return _bbAttributes.getSafeBoolean("AvailableInd");
  }

  /**
   * @param availableInd
   *          the availableInd to set
   */
  public void setAvailableInd(boolean availableInd)
  {
    // The setters take primitives, so once one is called the indicator can no longer go back to
    // null through this class.
    _bbAttributes.setBoolean("AvailableInd", availableInd);
  }

  /**
   * @return the _bgColor
   */
  public String getBgColor()
  {
    return _bbAttributes.getSafeString("BgColor");
  }

  /**
   * @param bgColor
   *          the bgColor to set
   */
  public void setBgColor(String bgColor)
  {
    _bbAttributes.setString("BgColor", bgColor);
  }

  /**
   * Returns whether any comments posted in the portfolio will be shared with the entire portfolio or
   * individually only.
   * 
   * @return If true, comments posted to any page are shared for the entire portfolio
   */
  public boolean getCommentsSharedInd()
  {
    return _bbAttributes.getSafeBoolean("CommentsSharedInd");
  }

  /**
   * Sets whether any comments posted in the portfolio will be shared.
   * 
   * @param commentsSharedInd
   *          If true, comments posted to any page are shared for the entire portfolio
   */
  public void setCommentsSharedInd(boolean commentsSharedInd)
  {
    _bbAttributes.setBoolean("CommentsSharedInd", commentsSharedInd);
  }

  /**
   * Returns whether standard navigation will be shown as text.
   * 
   * @return If true, standard navigation will be shown as text.
   */
  public boolean getTextNavInd()
  {
    return _bbAttributes.getSafeBoolean("TextNavInd");
  }

  /**
   * Sets whether standard navigation will be shown as text.
   * 
   * @param textNavInd
   *          If true, standard navigation will be shown as text.
   */
  public void setTextNavInd(boolean textNavInd)
  {
    _bbAttributes.setBoolean("TextNavInd", textNavInd);
  }

  /**
   * @return the description
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }

  /**
   * @return the LearningObjectives
   */
  public String getLearningObjectives()
  {
    return _bbAttributes.getSafeString("LearningObjectives");
  }

  /**
   * @param learningObjectives
   *          the LearningObjectives to set
   */
  public void setLearningObjectives(String learningObjectives)
  {
    _bbAttributes.setString("LearningObjectives", learningObjectives);
  }

  /**
   * @return the ownerId
   */
  public Id getOwnerId()
  {
    // A portfolio built with the constructor and never given an owner returns Id.UNSET_ID here.
    return _bbAttributes.getSafeId("OwnerId");
  }

  /**
   * @param ownerId
   *          the ownerId to set
   */
  public void setOwnerId(Id ownerId)
  {
    _bbAttributes.setId("OwnerId", ownerId);
  }

  /**
   * @return the _buttonStyleId
   */
  public Id getButtonStyleId()
  {
    return _bbAttributes.getSafeId("ButtonStyleId");
  }

  /**
   * @param buttonStyleId
   *          the buttonStyleId to set
   */
  public void setButtonStyleId(Id buttonStyleId)
  {
    _bbAttributes.setId("ButtonStyleId", buttonStyleId);
  }

  /**
   * @return the _accountsAccessInd
   */
  public boolean getAccountsAccessInd()
  {
    return _bbAttributes.getSafeBoolean("AccountsAccessInd");
  }

  /**
   * @param accountsAccessInd
   *          the accountsAccessInd to set
   */
  public void setAccountsAccessInd(boolean accountsAccessInd)
  {
    _bbAttributes.setBoolean("AccountsAccessInd", accountsAccessInd);
  }

  /**
   * @return the _textColor
   */
  public String getTextColor()
  {
    return _bbAttributes.getSafeString("TextColor");
  }

  /**
   * @param textColor
   *          the textColor to set
   */
  public void setTextColor(String textColor)
  {
    _bbAttributes.setString("TextColor", textColor);
  }

  /**
   * @return the _title
   */
  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  /**
   * @param strTitle
   *          the portfolio title to set
   */
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString("Title", strTitle);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.data.BbObject#getDataType()
   */
  public DataType getDataType()
  {
    // Every Portfolio returns the same static DATA_TYPE instance.
    return DATA_TYPE;
  }

}
