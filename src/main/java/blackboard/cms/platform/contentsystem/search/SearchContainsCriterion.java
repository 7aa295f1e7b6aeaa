package blackboard.cms.platform.contentsystem.search;

/**
 * Converts to WebDAV 'contains' operator
 *
 * Searches for all items with the specified text.
 */
public class SearchContainsCriterion extends SearchCriterion
{
  public SearchContainsCriterion(String value)
  {
    // No property; the generator writes the value unescaped under contains.
    super(null, value, Operator.CONTAINS);
  }
}
