/*
 * Data access for workflow subscriptions, which link a user to a workflow with a notification
 * kind. Each lookup builds a criteria query over the mapped subscription table. One method fetches
 * the single subscription for a workflow and user pair. Two list subscriptions by workflow or by
 * user, optionally narrowed to some notification kinds. One deletes every subscription of a user
 * on a workflow.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.service.WorkflowSubscription;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class WorkflowSubscriptionDAO extends SimpleDAO<WorkflowSubscription>
{
  public WorkflowSubscriptionDAO()
  {
    // The type name string identifies the mapping for WorkflowSubscription used by
    // getDAOSupport().
    super(WorkflowSubscription.class, "WorkflowSubscription");
  }

  /**
   * Both criteria are ANDed, so the query targets one user's subscription on one workflow.
   */
  public WorkflowSubscription load(Id workflowId, Id userId) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    q.getCriteria().add(q.getCriteria().equal("workflowId", workflowId));
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    try {
      // When no row matches, KeyNotFoundException is swallowed and the method returns null, so
      // callers must test for null.
      return (WorkflowSubscription)getDAOSupport().load(q);
    } catch (KeyNotFoundException knfe) {
    }
    return null;
  }

  public List<WorkflowSubscription> loadByWorkflow(Id workflowId, Workflow.NotificationKind[] notificationKinds) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    q.getCriteria().add(q.getCriteria().equal("workflowId", workflowId));
    // A null or empty array adds no kind filter, so every subscription of the workflow is
    // returned. For example, a workflow with subscriptions of two kinds and a one-kind array
    // yields only rows of that kind.
    if ((notificationKinds != null) && (notificationKinds.length > 0)) {
      q.getCriteria().add(q.getCriteria().in("notificationKind", (Object[])notificationKinds));
    }
    return getDAOSupport().loadList(q);
  }

  public List<WorkflowSubscription> loadByUser(Id userId, Workflow.NotificationKind[] notificationKinds) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    if ((notificationKinds != null) && (notificationKinds.length > 0)) {
      q.getCriteria().add(q.getCriteria().in("notificationKind", (Object[])notificationKinds));
    }
    return getDAOSupport().loadList(q);
  }

  /**
   * The parameters are ordered user id, then workflow id, which is the reverse of load. Callers
   * must match this order.
   */
  public void delete(Id userId, Id workflowId) {
    DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
    q.getCriteria().add(q.getCriteria().equal("workflowId", workflowId));
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    getDAOSupport().delete(q);
  }
}
