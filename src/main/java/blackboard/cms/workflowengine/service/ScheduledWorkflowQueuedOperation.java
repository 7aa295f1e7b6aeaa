package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.Workflow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.util.BundleUtil;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * Queued operation to start pre-scheduled Workflow tasks
 * 
 */
public class ScheduledWorkflowQueuedOperation extends BaseQueuedOperation
{

  /**
   * Written onto each task by createTask and returned by getTypeCode; both must use this same
   * value so queued tasks are matched back to this operation.
   */
  private static final String TYPE_CODE = "F";

  /*
   * Method to return the type code that uniquely identifies this task and is
   * used to auto detect the task.
   */
  @Override
  public String getTypeCode()
  {
    return TYPE_CODE;
  }

  /*
   * Method to return the localized display name of the type.
   */
  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("workflow", "queued.task.type");
  }

  /*
   * Method invoked by the queuing framework. All task execution logic should be
   * coded in this method. Returns a UI message when the task execution
   * completes. It should be done so by concatenating the bundle name and the
   * bundle key with a pipe separating the two (e.g.
   * contentmgr|ui.queued.task.demo.success).
   */
  @Override
  public String execute()
  {
    try
    {
      // The arguments hold the workflow id in external string form, as written by createTask.
      String workflowIdStr = _task.getArguments();
      Id id = Id.generateId(Workflow.DATA_TYPE, workflowIdStr);

      // If this fails with a KeyNotFoundException root cause, the catch below reports the workflow
      // as not found.
      Workflow wrkflw = WorkflowManagerFactory.getInstance().get(id);

      List<VirtualHost> vHostList = null;
      try
      {
	// Checked lookup failures are wrapped so that the single outer catch logs them and marks the
	// task COMPLETE_ERRORS.
	vHostList = ((VirtualHostDbLoader) VirtualHostDbLoader.Default
	    .getInstance()).loadAllByVirtualInstallationId(ContextManagerFactory
	    .getInstance().getContext().getVirtualInstallation().getId());
      }
      catch (PersistenceException e)
      {
	throw new Exception(e);
      }
      catch (VirtualSystemException e)
      {
	throw new Exception(e);
      }
      catch (UnsetContextException e)
      {
	throw new Exception(e);
      }
      
      String hostName = null;
      // Only the first virtual host of the installation is used; with none, hostName stays null
      // and the start below is skipped.
      if (vHostList != null && vHostList.size() > 0)
      {
	hostName = vHostList.get(0).getHostname();
      }

      // only run if this is an already scheduled inactive workflow and we have a valid servername
      if (wrkflw.getStatus().equals(Workflow.Status.INACTIVE)
	  && StringUtil.notEmpty(hostName))
      {
	WorkflowManagerFactory.getInstance().startScheduledWorkflow(id, hostName);
      }
      // Also reached when the start was skipped, so a workflow that is not INACTIVE, or a missing
      // host, still ends as COMPLETE.
      this.setStatus(QueueTask.Status.COMPLETE);
      return "workflow|queued.task.execute.successful";
    }
    catch (Exception e)
    {
      // getRootCause lets a KeyNotFoundException wrapped at any depth count as not found rather
      // than as a failure.
      if (ExceptionUtil.getRootCause(e) instanceof KeyNotFoundException)
      {
	this.setStatus(QueueTask.Status.COMPLETE_ERRORS);
	return "workflow|queued.task.workflow.not.found";
      }
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
	  "workflow");
      String message = bundle.getString("queued.task.execute.failure", e
	  .getMessage());
      LogServiceFactory.getInstance().logError(message, e);
      this.setStatus(QueueTask.Status.COMPLETE_ERRORS);

      // The returned message has the form bundle|key|argument, with the exception text as the
      // argument.
      return "workflow|queued.task.execute.failure|" + e.getMessage();
    }
  }

  /**
   * Creates a task for starting the specified workflow
   * 
   * @param workflow
   *            Workflow to start
   * @return The created task
   */
  public static QueueTask createTask(Workflow workflow)
  {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    String title = "workflow|queued.task.title|" + workflow.getTitle();
    // The 255-character limit counts the "workflow|queued.task.title|" prefix as well as the
    // title.
    task.setTitle(StringUtil.truncate(title, 255));
    task.setArguments(workflow.getId().toExternalString());

    return task;
  }

}
