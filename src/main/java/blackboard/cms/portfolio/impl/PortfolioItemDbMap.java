/*
 * Maps each PortfolioItem onto a row of table pflio_item, tied to its portfolio through pflio_pk1;
 * PortfolioUtil copies an item by setting every property mapped here except the key and saving it
 * under the target portfolio id.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioItem;
import blackboard.cms.util.FileEntryPathMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.ClobMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class PortfolioItemDbMap 
{
	public static final DbObjectMap MAP;
	
	static
	{
		MAP = new DbBbObjectMap(PortfolioItem.class,"pflio_item");
		MAP.addMapping(new IdMapping("id",PortfolioItem.DATA_TYPE,"pk1",Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		MAP.addMapping(new IdMapping(PortfolioItemDef.PORTFOLIO_ID,Portfolio.DATA_TYPE,"pflio_pk1",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new BooleanMapping(PortfolioItemDef.AVAILABLE_IND,"available_ind",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new StringMapping(PortfolioItemDef.HREF,"href",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		// Html is read and written through ClobMapping, unlike the item's other text fields, which
		// use string columns.
		MAP.addMapping(new ClobMapping(PortfolioItemDef.HTML,"html_data",Mapping.Use.INPUT,Mapping.Use.INPUT,false,true));
		MAP.addMapping(new IntegerMapping(PortfolioItemDef.POSITION,"position",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new StringMapping(PortfolioItemDef.TITLE,"title",Mapping.Use.INPUT,Mapping.Use.INPUT,false,true));
		MAP.addMapping(new StringMapping(PortfolioItemDef.TYPE,"item_type",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		
		// The file entry path spans two columns, file_entry_path and file_entry_id, and this
		// mapping alone is also given the table name; the copy sets it only when the source path
		// is non-null.
		MAP.addMapping(new FileEntryPathMapping(PortfolioItemDef.FILE_ENTRY_PATH, "pflio_item","file_entry_path","file_entry_id",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
	}
}
