/*
 * Groups child search criteria under one node, passing only the junction flag to the superclass
 * and keeping the children in a list that other classes in this package can reach.
 */
package blackboard.cms.platform.contentsystem.search;

import java.util.ArrayList;
import java.util.List;

public class SearchJunctionCriterion extends SearchCriterion
{
    List<SearchCriterion> _childCriterion;

    public SearchJunctionCriterion(final List<SearchCriterion> childCriterion, final boolean isAndJunction)
    {
        super(null, (List) null, null, isAndJunction);

        _childCriterion = childCriterion;
    }

    public SearchJunctionCriterion(final SearchCriterion childCriterion, final boolean isAndJunction)
    {
        super(null, (List) null, null, isAndJunction);

        List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
        scList.add(childCriterion);
        _childCriterion = scList;
    }

    public List<SearchCriterion> getChildren()
    {
        // Returns the stored list itself, so any caller or subclass that adds to it changes this
        // junction's children.
        return _childCriterion;
    }
}
