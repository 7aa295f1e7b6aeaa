/*
 * Stand-in of the course-management server's file attached to a blog entry, a row of table
 * "blog_entry_files"; the file itself is in the entry's folder (BlogFileManager).
 */
package blackboard.platform.blog;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("blog_entry_files")
public class BlogEntryFile extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(BlogEntryFile.class);

  @Column("blog_entry_pk1")
  @RefersTo(BlogEntry.class)
  private Id _blogEntryId = Id.UNSET_ID;

  @Column("name")
  private String _name;

  public String getName()
  {
    return _name;
  }
}
