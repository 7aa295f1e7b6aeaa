package blackboard.cms.platform.contentsystem.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A search criterion which finds all the collections and specific file types.  It will not return any files
 * that aren't of a specific type.
 */
public class SearchNavigationFileTypeCriterion extends SearchJunctionCriterion
{
    public SearchNavigationFileTypeCriterion(String ... contentTypes)
    {
        // Not an AND junction. Both children are added below, so a collection or a file of a
        // listed type can satisfy it.
        super((List<SearchCriterion>) null, false);
        _childCriterion = new ArrayList<SearchCriterion>();
        _childCriterion.add(new SearchCollectionCriterion(true));
        _childCriterion.add(CriterionSearchUtil.fileTypeQuery(contentTypes));
    }

}
