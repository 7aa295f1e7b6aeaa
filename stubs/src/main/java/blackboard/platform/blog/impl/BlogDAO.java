/*
 * Stand-in of the course-management server's data access object of blogs and journals.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.Blog;

import java.util.ArrayList;
import java.util.List;

public class BlogDAO extends SimpleDAO<Blog>
{
  private static final BlogDAO INSTANCE = new BlogDAO();

  public BlogDAO()
  {
    super(Blog.class);
  }

  public static BlogDAO get()
  {
    return INSTANCE;
  }

  /**
   * The blogs (or, with journals, the journals) of the course; only the available ones with
   * availableOnly, only those of groups with groupBlogsOnly.
   */
  public List<Blog> loadByCourseId(Id courseId, boolean availableOnly, boolean journals, boolean groupBlogsOnly)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("courseId", courseId);
    query.addWhere("isJournal", journals);
    if (availableOnly)
    {
      query.addWhere("available", Boolean.TRUE);
    }
    query.addOrderBy("title");
    List<Blog> blogs = getDAOSupport().loadList(query);
    if (!groupBlogsOnly)
    {
      return blogs;
    }
    List<Blog> result = new ArrayList<Blog>();
    for (Blog blog : blogs)
    {
      if (blog.isGroupBlog())
      {
        result.add(blog);
      }
    }
    return result;
  }
}
