/*
 * Each call builds a new StateManagerImpl and hands it to TransactionInterfaceFactory, returning
 * the result typed as the StateManager interface.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.service.impl.StateManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

public class StateManagerFactory
{

  public static StateManager getInstance()
  {
    return (StateManager) TransactionInterfaceFactory.getInstance(
    		StateManager.class, new StateManagerImpl());
  }

}
