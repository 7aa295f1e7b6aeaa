/*
 * Returns a new WorkflowStageManagerImpl on each call, directly rather than through
 * TransactionInterfaceFactory.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.service.impl.WorkflowStageManagerImpl;

public class WorkflowStageManagerFactory
{
  
  public static WorkflowStageManager getInstance()
  {
    return new WorkflowStageManagerImpl();
  }
    
}
