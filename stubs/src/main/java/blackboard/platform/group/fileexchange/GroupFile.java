/*
 * Stand-in of the course-management server's file shared in a group's file exchange, a row of table
 * "group_files"; the file itself is in the folder GroupFileManagerImpl.getGroupFileDir.
 */
package blackboard.platform.group.fileexchange;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("group_files")
public class GroupFile extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(GroupFile.class);

  @Column("group_pk1")
  @RefersTo(Group.class)
  private Id _groupId = Id.UNSET_ID;

  /** The name of the file on disk. */
  @Column("file_name")
  private String _fileName;

  /** The name shown to users. */
  @Column("link_name")
  private String _linkName;

  public String getFileName()
  {
    return _fileName;
  }

  public String getLinkName()
  {
    return _linkName;
  }
}
