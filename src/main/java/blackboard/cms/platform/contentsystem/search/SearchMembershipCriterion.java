package blackboard.cms.platform.contentsystem.search;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines, without AND, one path-prefix criterion for each course or organization the current
 * user holds at the given service level.
 */
public class SearchMembershipCriterion extends SearchJunctionCriterion
{
    public SearchMembershipCriterion(final Course.ServiceLevel serviceLevel)
    {
        // Null is cast to pick the List constructor. The list is replaced before any child is
        // added.
        super((List<SearchCriterion>) null, false);
        _childCriterion = new ArrayList<SearchCriterion>();
        // Loaded at construction for the user in the current context. An empty result leaves no
        // children.
        List<Course> crsList = getMembership(serviceLevel);

        buildCriterionList(crsList);
    }

    /**
     * Builds a criterion list for a user
     *
     * @param crsList the courses and organizations the user belongs to
     */
    private void buildCriterionList(final List<Course> crsList)
    {
        // check membership records and build a criterion for each course or organization path
        for(final Course crs : crsList)
        {
            final StringBuilder crsLocation = new StringBuilder();

            // FULL entries go under the courses top-level name. Every other service level goes
            // under the organizations one.
            if(crs.getServiceLevelType() == Course.ServiceLevel.FULL)
            {
                crsLocation.append(BridelinData.Courses.getTLDName());
            }
            else
            {
                crsLocation.append(BridelinData.Orgs.getTLDName());
            }
            crsLocation.append("/");
            crsLocation.append(crs.getCourseId());

            // Trailing wildcard only (flag 1 is RIGHT), for example "<tld>/ORG1%".
            _childCriterion.add(new SearchCriterion(SearchCriterion.Attribute.FullPath,
                    SearchPropertyFactory.formatWildcard(crsLocation.toString(), 1), SearchCriterion.Operator.LIKE));
        }
    }

    /**
     * Returns memberships based on a service level
     *
     * @param level the service level to filter by
     * @return List<Course>
     */
    private List<Course> getMembership(Course.ServiceLevel level)
    {
        List<Course> crsList;
        try
        {
            final CourseDbLoaderEx crsLoader = (CourseDbLoaderEx) CourseDbLoaderEx.Default.getInstance();
            final Context ctx = ContextManagerFactory.getInstance().getContext();
            crsList = crsLoader.loadByUserIdAndServiceLevel(ctx.getUserId(), level);
        }
        catch (Exception e)
        {
            // Any failure is rethrown unchecked, so the constructor throws it.
            throw new PersistenceRuntimeException(e);
        }

        return crsList;
    }
}
