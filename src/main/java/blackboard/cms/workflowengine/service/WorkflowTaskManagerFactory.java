/*
 * Creates a fresh WorkflowTaskManagerImpl per call and returns it through
 * TransactionInterfaceFactory typed as WorkflowTaskManager.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.service.impl.WorkflowTaskManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

public class WorkflowTaskManagerFactory
{
   
  public static WorkflowTaskManager getInstance()
  {
    return (WorkflowTaskManager) TransactionInterfaceFactory
    .getInstance(WorkflowTaskManager.class, new WorkflowTaskManagerImpl());
  }
   
}
