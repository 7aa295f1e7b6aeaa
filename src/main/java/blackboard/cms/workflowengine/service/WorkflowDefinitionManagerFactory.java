/*
 * Each getInstance call creates a fresh WorkflowDefinitionManagerImpl and returns it through
 * TransactionInterfaceFactory as a WorkflowDefinitionManager; the factory itself keeps no
 * instance.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.service.impl.WorkflowDefinitionManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

public class WorkflowDefinitionManagerFactory
{
   
  public static WorkflowDefinitionManager getInstance()
  {
    return (WorkflowDefinitionManager) TransactionInterfaceFactory
    .getInstance(WorkflowDefinitionManager.class, new WorkflowDefinitionManagerImpl());
  }
   
}
