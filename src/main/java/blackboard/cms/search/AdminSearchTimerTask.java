/*
 * Runs the orphaned-folder flagging pass as a singleton timer task under a fixed lock id, and logs
 * any exception from that pass instead of letting it out of execute.
 */
package blackboard.cms.search;

import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * Singleton timer task that flags orphaned course and organization folders.
 */
@BackendProcess
public class AdminSearchTimerTask extends SingletonTimerTask
{
  private static final String LOCK_ID = "bb.bridelin.search.adminsearch";

  public AdminSearchTimerTask()
  {
    super(LOCK_ID);
  }
  
  @Override
  public void execute() throws Exception
  {   
    try
    {
      PopulateOrphanedContentManager.populateOrphanedByLocation();
    } 
    catch (Exception e)
    {
      // The exception is logged and swallowed, so execute does not throw for failures raised
      // inside the population pass.
      LogServiceFactory.getInstance().logError("AdminSearchTimerTask failure", e);
    }
  }

}
