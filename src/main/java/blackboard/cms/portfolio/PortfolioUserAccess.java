package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

/**
 * Links one portfolio to one user. Both ids start as Id.UNSET_ID, so a new object holds no link
 * until the setters run.
 */
@PublicAPI
public class PortfolioUserAccess extends BbObject
{
  /**
   * serial version uid.
   */
  private static final long serialVersionUID = -5122996631451565704L;
  //structure vars
  public static final DataType DATA_TYPE = new DataType(PortfolioUserAccess.class);

  /**
   * constructor.
   */
  public PortfolioUserAccess()
  {
    // These attribute keys are the same strings the manager filters on, so renaming one here
    // breaks those queries.
    _bbAttributes.setId("PortfolioId",Id.UNSET_ID);
    _bbAttributes.setId("UserId",Id.UNSET_ID);
  }

  /**
   * gets the portfolio id.
   * @return
   */
  public Id getPortfolioId()
  {
    return _bbAttributes.getSafeId("PortfolioId");
  }

  /**
   * sets the portfolio id.
   * @param pid
   */
  public void setPortfolioId(Id pid)
  {
    _bbAttributes.setId("PortfolioId",pid);
  }

  /**
   * gets the user id.
   * @return
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  /**
   * sets the user id.
   * @param uid
   */
  public void setUserId(Id uid)
  {
    _bbAttributes.setId("UserId",uid);
  }

  /**
   * gets the data type.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
