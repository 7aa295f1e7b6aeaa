package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

/**
 * Course Access object.
 */
@PublicAPI
public class PortfolioCourseAccess
    extends BbObject
{
  private static final long serialVersionUID = -2051688087240305841L;

  /**
   * DataType object for this class.
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioCourseAccess.class);

  /**
   * Constructor.
   */
  public PortfolioCourseAccess()
  {
    // Both ids start as Id.UNSET_ID. A new record points at neither a portfolio nor a course until
    // both setters are called.
    _bbAttributes.setId("PortfolioId", Id.UNSET_ID);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
  }

  /**
   * @return the portfolioId
   */
  public Id getPortfolioId()
  {
    return _bbAttributes.getSafeId("PortfolioId");
  }

  /**
   * @param id
   *          the portfolioId to set
   */
  public void setPortfolioId(Id id)
  {
    _bbAttributes.setId("PortfolioId", id);
  }

  /**
   * @return the courseId
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  /**
   * @param id
   *          the courseId to set
   */
  public void setCourseId(Id id)
  {
    // One record grants one course access to one portfolio; granting another course needs another
    // record.
    _bbAttributes.setId("CourseId", id);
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
