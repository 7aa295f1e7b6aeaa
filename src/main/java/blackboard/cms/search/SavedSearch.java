/*
 * Holds a user's saved search as a persisted record with an owner user id, a title, a search type
 * and a Properties bag of search data, all kept in the inherited attribute map. The constructor
 * seeds every attribute so the getters work before anything is set, with the user id unset and the
 * search data an empty Properties.
 */
package blackboard.cms.search;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Properties;

public class SavedSearch
extends BbObject
{
  private static final long serialVersionUID = 5973614015424548334L;

  public SavedSearch()
  {
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("SearchType", null);
    // Starting with an empty Properties lets getSearchData be used without a null check until
    // setSearchData replaces it.
    _bbAttributes.setObject("SearchData", new Properties());
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public String getSearchType()
  {
    return _bbAttributes.getSafeString("SearchType");
  }

  public void setSearchType(String searchType)
  {
    _bbAttributes.setString("SearchType", searchType);
  }

  public Properties getSearchData()
  {
    return (Properties)_bbAttributes.getObject("SearchData");
  }

  public void setSearchData(Properties searchData)
  {
    _bbAttributes.setObject("SearchData", searchData);
  }
  
  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id id)
  {
    _bbAttributes.setId("UserId", id);
  }
  
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * The DataType for {@link SavedSearch}
   */
  public static final DataType DATA_TYPE = new DataType(SavedSearch.class);
}
