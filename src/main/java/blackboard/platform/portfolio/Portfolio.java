package blackboard.platform.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A platform portfolio: a personal portfolio (basic indicator set) or an outcomes portfolio, as opposed to the
 * content system's own (legacy) portfolios of blackboard.cms.portfolio.
 */
public class Portfolio extends BbObject
{
  private static final long serialVersionUID = 3147009526185741652L;

  public static final DataType DATA_TYPE = new DataType(Portfolio.class);

  public Portfolio()
  {
    // Every attribute is registered here with an unset value. These names must match the attribute
    // names of PortfolioDbMap, or a loaded value never reaches its getter.
    _bbAttributes.setId("OwnerId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setBoolean("BasicInd", null);
    _bbAttributes.setBoolean("AvailableInd", null);
    _bbAttributes.setBoolean("AccountsAccessInd", null);
  }

  /**
   * @return the id of the user who owns the portfolio
   */
  public Id getOwnerId()
  {
    // The owner id stays UNSET_ID until the portfolio is loaded.
    return _bbAttributes.getSafeId("OwnerId");
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  /**
   * @return true for a personal portfolio, false for an outcomes portfolio
   */
  public boolean getBasicInd()
  {
    return _bbAttributes.getSafeBoolean("BasicInd");
  }

  public boolean getAvailableInd()
  {
    return _bbAttributes.getSafeBoolean("AvailableInd");
  }

  /**
   * @return whether every account of the system may view the portfolio
   */
  public boolean getAccountsAccessInd()
  {
    return _bbAttributes.getSafeBoolean("AccountsAccessInd");
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
