package blackboard.cms.platform.contentsystem.search;

/**
 * Represents a criterion on the isCollection field of a VirtualResource
 */
public class SearchCollectionCriterion extends SearchCriterion
{

  public SearchCollectionCriterion(boolean isCollection)
  {
    // No attribute or value. The generator builds is-collection from the operator alone and adds
    // not for false.
    super(null, (String) null, isCollection ? Operator.IS_COLLECTION : Operator.IS_NOT_COLLECTION);
  }
}
