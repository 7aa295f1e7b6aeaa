/*
 * Builds a new WorkflowManagerImpl per call and returns it through TransactionInterfaceFactory,
 * typed as WorkflowManager.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.service.impl.WorkflowManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

public class WorkflowManagerFactory
{
   
  public static WorkflowManager getInstance()
  {
    return (WorkflowManager) TransactionInterfaceFactory.getInstance(WorkflowManager.class, new WorkflowManagerImpl());
  }
   
}
