/*
 * Stand-in of the course-management server's data access object of group attempts.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.query.Criteria;

import java.util.List;

public class GroupAttemptDAO extends SimpleDAO<GroupAttempt>
{
  private static final GroupAttemptDAO INSTANCE = new GroupAttemptDAO();

  public GroupAttemptDAO()
  {
    super(GroupAttempt.class);
  }

  public static GroupAttemptDAO get()
  {
    return INSTANCE;
  }

  /** The group attempts on the gradable items of the course. */
  public List<GroupAttempt> loadByCourse(Id courseId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
    query.setSingleObject(true);
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                                              AnnotationMappingFactory.getMap(GradableItem.class), "gi", "id",
                                              "gradableItemId", false);
    Criteria criteria = join.getCriteria();
    criteria.add(criteria.createBuilder("gi").equal("courseId", courseId));
    return getDAOSupport().loadList(query);
  }
}
