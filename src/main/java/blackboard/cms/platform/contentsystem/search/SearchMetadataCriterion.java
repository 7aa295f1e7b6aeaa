/*
 * Matches a named property in the metadata namespace against a value, using the given operator.
 */
package blackboard.cms.platform.contentsystem.search;

public class SearchMetadataCriterion extends SearchCriterion {
    public SearchMetadataCriterion(String propertyName, String value, Operator operator) {
        super(propertyName, Namespace.Metadata.getName(), value, operator);
    }
}
