package blackboard.cms.workflowengine;

import blackboard.persist.SearchOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * Search parameters for workflow definitions: a search key, a search operator
 * and a search value.
 */
public class WorkflowDefinitionFilter
{
  /**
   * One constant per searchable field. SearchKey pairs each with a stored name, and FIELD_MAP maps
   * each back to its key.
   */
  public enum SearchField
  {
    WORKFLOWNAME, DESCRIPTION, OWNERNAME;

    public String getName()
    {
      return name();
    }
  }

  public enum SearchKey
  {
    /**
     * Each key must use a different SearchField. FIELD_MAP holds one key per field, so a second
     * key with the same field would replace the first in the map.
     */
    WorkflowDefinitionName("title", SearchField.WORKFLOWNAME), Description(
        "description", SearchField.DESCRIPTION), OwnerName("UserName",
        SearchField.OWNERNAME);

    String _defString;
    SearchField _instrField;

    // maps each search field to its search key
    public static final Map<SearchField, SearchKey> FIELD_MAP = new HashMap<SearchField, SearchKey>();

    /**
     * Enum constants are built before this static block runs, so values() already holds every key
     * here.
     */
    static
    {
      for (SearchKey sk : values())
      {
        FIELD_MAP.put(sk.getInstrField(), sk);
      }

    }

    private SearchKey(String defString, SearchField instrField)
    {
      _defString = defString;
      _instrField = instrField;
    }

    public String getName()
    {
      return name();
    }

    public String getDefString()
    {
      return _defString;
    }

    public SearchField getInstrField()
    {
      return _instrField;
    }

    /**
     * Throws IllegalArgumentException instead of returning null when no key has the field. A null
     * field also throws, because null is never put in the map.
     */
    public static SearchKey getFromSearchField(SearchField field)
    {
      SearchKey sk = null;

      sk = FIELD_MAP.get(field);

      if (sk == null)
      {
        throw new IllegalArgumentException(
            "Not a valid value for SearchKey, field = " + field);
      }

      return sk;
    }

  }

  /**
   * Creates a new WorkflowDefinitionFilter given a search key, a search
   * operator and a search value.
   * 
   * @param key
   *          the key to filter with.
   * @param operator
   *          the operator with which to compare key attributes to searchString
   * @param searchString
   *          the value for which we will filter attributes appropriately.
   */
  public WorkflowDefinitionFilter(SearchKey key, SearchOperator operator,
      String searchString)
  {
    _searchKey = key;
    _searchOperator = operator;
    // the search string is stored in lower case
    _searchString = searchString.toLowerCase();
  }

  public SearchKey getSearchKey()
  {
    return _searchKey;
  }

  public void setSearchKey(SearchKey searchKey)
  {
    _searchKey = searchKey;
  }

  public SearchOperator getSearchOperator()
  {
    return _searchOperator;
  }

  public void setSearchOperator(SearchOperator searchOperator)
  {
    _searchOperator = searchOperator;
  }

  public String getSearchString()
  {
    return _searchString;
  }

  public void setSearchString(String searchString)
  {
    _searchString = searchString;
  }

  protected String _searchString;
  protected SearchKey _searchKey;
  protected SearchOperator _searchOperator;

}
