package blackboard.cms.platform.contentsystem.search;

/**
 * Criterion to make sure that a property is defined or not
 */
public class SearchDefinedCriterion extends SearchCriterion
{

  public SearchDefinedCriterion(String propertyName, boolean isDefined)
  {
    // The property lives in the metadata namespace, prefix "S:". is-defined needs no value.
    super(propertyName, Namespace.Metadata.getName(), (String) null, isDefined ? Operator.IS_DEFINED : Operator.IS_NOT_DEFINED);
  }

  public SearchDefinedCriterion(String propertyName)
  {
    // Defaults to checking that the property is defined.
    this(propertyName, true);
  }
}
