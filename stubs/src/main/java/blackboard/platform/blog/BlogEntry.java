/*
 * Stand-in of the course-management server's entry (post) of a blog or journal, a row of table "blog_entry".
 */
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("blog_entry")
public class BlogEntry extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(BlogEntry.class);

  @Column("blogs_pk1")
  @RefersTo(Blog.class)
  private Id _blogId = Id.UNSET_ID;

  @Column("title")
  private String _title;

  @Column({ "description", "description_type" })
  private FormattedText _description;

  public Id getBlogId()
  {
    return _blogId;
  }

  public String getTitle()
  {
    return _title;
  }

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    _description = description;
  }
}
