/*
 * Loads UserTaskInfo records assigned to one user, either all of them or only those whose task
 * status is in a chosen set, by building a SimpleSelectQuery over the annotation mapping of
 * UserTaskInfo. Both loaders hand the query to execute, which runs it and turns a checked
 * PersistenceException into a PersistenceRuntimeException with a message looked up in the platform
 * bundle. The results are then read back from the same query object.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.UserTaskInfo;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserTaskInfoDAO
{
  /**
   * Runs the query in place and returns nothing, so a query must pass through here before its
   * getResults holds anything.
   */
  public void execute(Query query)
    throws PersistenceRuntimeException
  {
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      String errorMsg = buildMessage("db.persist.err.database");
      throw new PersistenceRuntimeException(errorMsg, e);
    }
  }
  
  public List<UserTaskInfo> loadByUserId(Id id)
  	throws PersistenceRuntimeException
  {
	SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(UserTaskInfo.class));
	query.addWhere(UserTaskInfoDef.ASSIGNED_USER_ID, id);
	
	execute(query);
	
    return query.getResults();
  }
  
  public List<UserTaskInfo> loadByUserIdAndTaskStatus(Id userId, boolean isNotStarted, boolean isInProgress, boolean isComplete)
  	throws PersistenceRuntimeException
  {
	try {
		SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(UserTaskInfo.class));
	
	    // The flags select statuses: isInProgress adds both INPROGRESS and FAILURE, so (false,
	    // true, false) yields [INPROGRESS, FAILURE] and (true, false, true) yields [NONE,
	    // SUCCESS].
	    List<WorkflowTask.Status> status = new ArrayList();
	    if (isNotStarted) {
	      status.add(WorkflowTask.Status.NONE);
	    }
	    if (isInProgress)
	    {
	      status.add(WorkflowTask.Status.INPROGRESS);
	      status.add(WorkflowTask.Status.FAILURE);
	    }
	    if (isComplete) {
	      status.add(WorkflowTask.Status.SUCCESS);
	    }
	    CriterionBuilder cb = query.getCriteria().createBuilder(new String[0]);
	    Criterion userFilter = cb.equal(UserTaskInfoDef.ASSIGNED_USER_ID, userId);
	    Criterion statusFilter = cb.in(UserTaskInfoDef.TASK_STATUS, status.toArray());
	    
	    query.getCriteria().add(userFilter);
	    query.getCriteria().add(statusFilter);
	    
	    execute(query);
	    
	    return query.getResults();
	} catch (Exception e) {
	    throw new PersistenceRuntimeException(e);
	}
	    
	    
  }
  
  private String buildMessage(String key)
  {
    return buildMessage(key, new Object[0]);
  }
  
  /**
   * Looks the key up in the platform bundle, substituting args into the message.
   */
  private String buildMessage(String key, Object[] args)
  {
    String msg = BundleManagerFactory.getInstance()
      .getBundle("platform").getString(key, args);
    return msg;
  }
}
