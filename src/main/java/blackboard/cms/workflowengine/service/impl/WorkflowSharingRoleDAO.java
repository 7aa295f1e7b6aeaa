package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowDefinitionSharingRole;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.role.impl.PortalRoleDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for workflow sharing roles.
 */
public class WorkflowSharingRoleDAO extends SimpleDAO<WorkflowDefinitionSharingRole>
{

  /**
   * Returned when no roles are found. Every such call gets this same list instance.
   */
  private static final List<PortalRole> EMPTY_ROLE_LIST = new ArrayList<PortalRole>();

  /**
   * Constructor. Uses the simple DAO.
   */
  public WorkflowSharingRoleDAO()
  {
    // "WorkflowSharingRole" names the mapping that the DAO support loads and deletes through.
    super(WorkflowDefinitionSharingRole.class, "WorkflowSharingRole");
  }

  /**
   * Loads the sharing roles for the given workflow definition ID.
   * 
   * @param definitionId
   *          The workflow definition ID
   * @return The list of sharing roles
   */
  public List<WorkflowDefinitionSharingRole> loadByWorkflowDefinitionId(Id definitionId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "r");
    // "workflowId" is the same property as WorkflowSharingRoleDef.WORKFLOW_DEFINITION_ID.
    q.getCriteria().add(q.getCriteria().equal("workflowId", definitionId));
    List<WorkflowDefinitionSharingRole> sharingRoles = getDAOSupport().loadList(q);
    return sharingRoles;
  }

  /**
   * Deletes the sharing roles for the given workflow definition ID.
   * 
   * @param definitionId
   *          The workflow definition ID
   */
  public void deleteByWorkflowDefinitionId(Id definitionId)
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery(getDAOSupport().getMap());
    // Removes every sharing row of the definition in one delete.
    q.addWhere("workflowId", definitionId);
    getDAOSupport().delete(q);
  }

  /**
   * Does a join query to find the roles assigned to a workflow definition
   * 
   * @param definitionId
   *          The ID of the workflow definition from which to get the roles
   * @return The list of roles assigned to the workflow definition
   */
  public List<PortalRole> loadSharedRoles(Id definitionId)
  {
    // Alias "w" is the sharing row and "r" is the joined PortalRole. Rows are matched where the
    // role's id equals the sharing row's institutionRoleId, and the inner join drops sharing rows
    // with no matching role.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "w");

    // Join the PortalRole map onto the definition
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortalRoleDbMap.MAP, "r", "id",
        WorkflowSharingRoleDef.INSTITUTION_ROLE_ID, true);

    // Keep only the results associated with the passed in workflow ID
    Criteria criteria = query.getCriteria();
    // The builder is bound to alias "w", so the criterion filters sharing rows, not roles.
    CriterionBuilder builder = criteria.createBuilder("w");
    criteria.add(builder.equal(WorkflowSharingRoleDef.WORKFLOW_DEFINITION_ID, definitionId));
    
    // Execute the query and return the results in an easy-to-use form
    getDAOSupport().execute(query);
    List<List<?>> list = query.getResults();
    
    // A null or empty result list both map to the shared empty list.
    if (list == null || list.size() == 0)
    {
      return EMPTY_ROLE_LIST;
    }
    
    ArrayList<PortalRole> roles = new ArrayList<PortalRole>();
    
    for (List innerList : list)
    {
      // Index 1 of each result row is taken as the joined PortalRole.
      roles.add((PortalRole) innerList.get(1));
    }
    
    return roles;
  }
}
