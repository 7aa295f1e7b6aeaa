/*
 * Stand-in of the course-management server's data access object of blog entry files.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.BlogEntryFile;

import java.util.List;

public class BlogEntryFileDAO extends SimpleDAO<BlogEntryFile>
{
  private static final BlogEntryFileDAO INSTANCE = new BlogEntryFileDAO();

  public BlogEntryFileDAO()
  {
    super(BlogEntryFile.class);
  }

  public static BlogEntryFileDAO get()
  {
    return INSTANCE;
  }

  public List<BlogEntryFile> loadByBlogEntryId(Id blogEntryId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogEntryId", blogEntryId);
    query.addOrderBy("name");
    return getDAOSupport().loadList(query);
  }
}
