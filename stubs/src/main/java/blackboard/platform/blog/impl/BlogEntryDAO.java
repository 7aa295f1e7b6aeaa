/*
 * Stand-in of the course-management server's data access object of blog entries.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.BlogEntry;

import java.util.List;

public class BlogEntryDAO extends SimpleDAO<BlogEntry>
{
  private static final BlogEntryDAO INSTANCE = new BlogEntryDAO();

  public BlogEntryDAO()
  {
    super(BlogEntry.class);
  }

  public static BlogEntryDAO get()
  {
    return INSTANCE;
  }

  public List<BlogEntry> loadAllByBlogId(Id blogId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addOrderBy("id");
    return getDAOSupport().loadList(query);
  }
}
