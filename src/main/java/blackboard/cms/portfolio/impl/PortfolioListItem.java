package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One row of a portfolio listing, covering both CMS portfolios and platform portfolios. _type
 * records which kind it is, and _id carries the DataType that matches that kind.
 */
public class PortfolioListItem
{
  private Id _id;
  private String _title;
  private String _description;
  /**
   * Stays null until setType is called. While it is null, all three is*Portfolio methods return
   * false.
   */
  private Type _type;
  private User _owner;
  
  /**
   * Enumeration that provides three different type of portfolios:
   * <br>
   * BASIC - A CMS Portfolio<br>
   * PERSONAL - A platform Portfolio with basic_ind = 'Y'<br>
   * OUTCOMES - A platform Portfolio with basic_ind other than 'Y'.
   *
   */
  public enum Type
  {
    /** Used for CMS Portfolios */
    BASIC(Portfolio.DATA_TYPE),
    
    /** Used for platform Portfolios with basic_ind = 'Y' */
    PERSONAL(blackboard.platform.portfolio.Portfolio.DATA_TYPE),
    
    /** Used for Outcomes Portfolios */
    OUTCOMES(blackboard.platform.portfolio.Portfolio.DATA_TYPE);
    

    /**
     * PERSONAL and OUTCOMES share the platform Portfolio DataType, so this value alone cannot tell
     * them apart. The search SQL separates them by basic_ind.
     */
    private DataType _dataType;
    
    /**
     * Constructor for this enumeration.
     * 
     * @param dataType DataType associated with this value.
     */
    Type(DataType dataType)
    {
      this._dataType = dataType;
    } 
    
    /**
     * Gets the DataType associated with this value.
     * 
     * @return Value of the field _dataType
     */
    public DataType getDataType()
    {
      return _dataType;
    }
  }
  
  /**
   * Constructor for PortfolioListItem. Sets the owner of this item.
   * @param owner owner of the portfolio; ignored if null or its id is not set
   */
  public PortfolioListItem(User owner)
  {
    // The owner is kept only when it carries a set id, and getId is called only after the null
    // check. Otherwise _owner stays null and the name getters return a single space.
    if ((owner != null) && owner.getId().isSet())
    {
      _owner = owner;
    }
  }
  
  /**
   * Is this an entry for a CMS Portfolio?
   * 
   * @return true if it is basic, false otherwise.
   */
  public boolean isBasicPortfolio()
  {
    return (_type == Type.BASIC);
  }
  
  /**
   * Is this an entry for a Outcomes Portfolio?
   * 
   * @return true if this is for an Outcomes Portfolio, false otherwise.
   */
  public boolean isOutcomesPortfolio()
  {
    return (_type == Type.OUTCOMES);
  }
  
  /**
   * Is this an entry for a platform Portfolio with basic_ind = 'Y'?
   * @return true if this is for a personal Portfolio, false otherwise.
   */
  public boolean isPersonalPortfolio()
  {
    return (_type == Type.PERSONAL);
  }
    
  /**
   * Gets the description field value.
   * 
   * @return Value of the field _description
   */
  public String getDescription()
  {
    return _description;
  }
  
  /**
   * Sets the description field value.
   * 
   * @param portfolioDescription New value for _description
   */
  public void setDescription(String portfolioDescription)
  {
    _description = portfolioDescription;
  }
  
  /**
   * Gets the id field value.
   * 
   * @return Value of the field _id
   */
  public Id getId()
  {
    return _id;
  }
  
  /**
   * Sets the id field value.
   * 
   * @param id New value for _id
   */
  public void setId(Id id)
  {
    this._id = id;
  }
  
  /**
   * Gets the owner field value.
   * 
   * @return Value of the field _owner
   */
  public User getOwner()
  {
    return _owner;
  }
   
  /**
   * Gets the title field value.
   * 
   * @return Value of the field _title
   */
  public String getTitle()
  {
    return _title;
  }
  
  /**
   * Sets the title field value.
   * 
   * @param title New value for _title
   */
  public void setTitle(String title)
  {
    this._title = title;
  }
  
  /**
   * Gets the type field value.
   * 
   * @return Value of the field _type
   */
  public Type getType()
  {
    return _type;
  }
  
  /**
   * Sets the type field value.
   * 
   * @param type New value for _type
   */
  public void setType(Type type)
  {
    this._type = type;
  }
  
  /**
   * Gets the owner's given name. If the _owner field is null,
   * this method returns a " ".
   * 
   * @return Given name of the owner
   */
  public String getFirstName()
  {
    // A single space, not an empty string or null, is returned when there is no owner. The same
    // default is used in getLastName and getUserName.
    String firstName = " ";
    if (_owner != null)
    {
      firstName =  _owner.getGivenName();
    }
    return firstName;
  }
  
  /**
   * Gets the owner's family name. If the _owner field is null,
   * this method returns a " ".
   * 
   * @return Family name of the owner
   */
  public String getLastName()
  {
    String lastName = " ";
    if (_owner != null)
    {
      lastName =  _owner.getFamilyName();
    }
    return lastName;
  }
  
  /**
   * Gets the owner's user name. If the _owner field is null,
   * this method returns a " ".
   * 
   * @return User name of the owner
   */
  public String getUserName()
  {
    String userName = " ";
    if (_owner != null)
    {
      userName =  _owner.getUserName();
    }
    return userName;
  }
}
