package blackboard.cms.platform.contentsystem.search;

/**
 * Criterion to find text in comments
 */
public class SearchCommentsContainsCriterion extends SearchCriterion
{

  public SearchCommentsContainsCriterion(String value)
  {
    // No property; the generator writes only the escaped value under comment-contains.
    super(null, value, Operator.COMMENTS_CONTAINS);
  }

}
