package blackboard.platform.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A folder in which a user files portfolios; content-system portfolios join it through
 * {@link BasicPortfolioFolderAssociation}.
 */
public class PortfolioFolder extends BbObject
{
  private static final long serialVersionUID = -2630281468251908364L;

  /**
   * No attributes are registered here; a folder carries only the BbObject base attributes.
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioFolder.class);

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
