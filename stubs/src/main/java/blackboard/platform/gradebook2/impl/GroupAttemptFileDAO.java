/*
 * Stand-in of the course-management server's data access object of group attempt files.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.util.List;

public class GroupAttemptFileDAO extends SimpleDAO<GroupAttemptFile>
{
  private static final GroupAttemptFileDAO INSTANCE = new GroupAttemptFileDAO();

  public GroupAttemptFileDAO()
  {
    super(GroupAttemptFile.class);
  }

  public static GroupAttemptFileDAO get()
  {
    return INSTANCE;
  }

  public List<GroupAttemptFile> loadByGroupAttemptId(Id groupAttemptId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupAttemptId", groupAttemptId);
    query.addOrderBy("name");
    return getDAOSupport().loadList(query);
  }
}
