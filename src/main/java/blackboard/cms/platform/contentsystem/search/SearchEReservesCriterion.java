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
 * Combines, without AND (the false flag), one path-prefix criterion per course the current user
 * holds at FULL service level, rooted at the e-reserves directory.
 */
public class SearchEReservesCriterion extends SearchJunctionCriterion
{
    public SearchEReservesCriterion()
    {
        // The cast picks the List constructor over the single-child one. The null list is replaced
        // right away, so children are never null once construction ends.
        super((List<SearchCriterion>) null, false);

        _childCriterion = new ArrayList<SearchCriterion>();
        // Membership is read when the object is built, for the user in the context at that moment.
        // No courses leaves a junction with no children.
        List<Course> crsList = getMembership(Course.ServiceLevel.FULL);

        buildCriterionList(crsList);
    }

    /**
     * Builds a criterion list for a user
     * with support for wildcard patterns.
     *
     * @param crsList the courses the user belongs to
     */
    private void buildCriterionList(final List<Course> crsList)
    {
        // check membership records and build a criterion for each course's e-reserves path
        for(final Course crs : crsList)
        {
            StringBuilder crsLocation = new StringBuilder();
            crsLocation.append(BridelinData.getEReservesDirName());

            crsLocation.append("/");
            crsLocation.append(crs.getCourseId());

            // Flag 1 is RIGHT, so only a trailing wildcard is added, giving a LIKE pattern such as
            // "<e-reserves dir>/CS101%".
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
            CourseDbLoaderEx crsLoader = (CourseDbLoaderEx) CourseDbLoaderEx.Default.getInstance();
            final Context ctx = ContextManagerFactory.getInstance().getContext();
            crsList = crsLoader.loadByUserIdAndServiceLevel(ctx.getUserId(), level);
        }
        catch (Exception e)
        {
            // Any loader or context failure is rethrown unchecked, so the constructor itself
            // throws it.
            throw new PersistenceRuntimeException(e);
        }

        return crsList;
    }
}
