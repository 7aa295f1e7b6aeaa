/*
 * Property names that the DB map and the loader queries use for the association's ids.
 */
package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

public interface BasicPortfolioFolderAssociationDef extends IdentifiableDef
{
  public static final String PORTFOLIO_ID = "portfolioId";
  public static final String PORTFOLIO_FOLDER_ID = "portfolioFolderId";
}
