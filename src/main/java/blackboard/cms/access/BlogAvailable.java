/*
 * Reports a blog as available only when its own availability flag is set and the current time
 * falls between its start and end dates; the blog is loaded once through BlogDAO at construction.
 */
package blackboard.cms.access;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.impl.BlogDAO;

/**
 * Blog availability info 
 * 
 */
public class BlogAvailable extends ObjectAvailableImpl {
	
	private final Blog _blog;
	
	public BlogAvailable( Id objId, Id userId ) throws PersistenceException {
		super( objId, userId );
		_blog = (Blog) BlogDAO.get().loadById( objId );
	}

	@Override
	public boolean isAvailable() {
		// check flag plus start and end dates
		return _blog.isAvailable() && _blog.isNowBetweenStartAndEndDate();
	}

	@Override
	public String getAppName() {
    return CourseNavigationApplicationType.BLOGS.getApplicationString();
  }

}
