/*
 * Stand-in of the course-management server's data access object of group files.
 */
package blackboard.platform.group.fileexchange;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class GroupFileDAO extends SimpleDAO<GroupFile>
{
  private static final GroupFileDAO INSTANCE = new GroupFileDAO();

  public GroupFileDAO()
  {
    super(GroupFile.class);
  }

  public static GroupFileDAO get()
  {
    return INSTANCE;
  }

  public List<GroupFile> loadByGroupId(Id groupId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupId", groupId);
    query.addOrderBy("linkName");
    return getDAOSupport().loadList(query);
  }
}
