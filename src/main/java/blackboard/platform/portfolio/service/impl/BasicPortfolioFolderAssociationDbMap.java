/*
 * Describes how association objects map to the pflio_folder_association table: property names from
 * the Def interface are bound to columns. The loader and the persister share this one MAP.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociationDef;
import blackboard.platform.portfolio.PortfolioFolder;

/**
 * 
 * This class defines the mappings between the BasicPortfolioFolderAssociation class and the data store.
 * 
 * 
 */
public class BasicPortfolioFolderAssociationDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(BasicPortfolioFolderAssociation.class, "pflio_folder_association");
  /**
   * Static initialisers run in textual order, so MAP exists before these mappings are added, and
   * all of them are in place once class initialisation finishes.
   */
  static
  {
    MAP.addMapping(new IdMapping(BasicPortfolioFolderAssociationDef.ID, BasicPortfolioFolderAssociation.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // Each id mapping also names the data type of the record it points to, here Portfolio.
    MAP.addMapping(new IdMapping(BasicPortfolioFolderAssociationDef.PORTFOLIO_ID, Portfolio.DATA_TYPE, "pflio_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping(BasicPortfolioFolderAssociationDef.PORTFOLIO_FOLDER_ID, PortfolioFolder.DATA_TYPE, "prtfl_folder_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new DateCreatedMapping());
  }
}
