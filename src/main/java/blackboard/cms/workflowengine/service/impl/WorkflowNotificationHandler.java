package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.personalsettings.PersonalSettingsManager;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.event.WorkflowEventListener;
import blackboard.cms.workflowengine.event.WorkflowStageEventListener;
import blackboard.cms.workflowengine.service.WorkflowManager;
import blackboard.cms.workflowengine.service.WorkflowManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowStageManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowSubscription;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Class to handle most system notifications. It sends notification emails to subscribed users on the following
 * system events:
 * <ul>
 * <li>Entering a stage
 * <li>A task is failed
 * <li>Workflow is started, stopped, ended, or restarted
 * </ul>
 * <p>
 * In order for a user to receive email for a particular event, they will have to have subscribed to the workflow and
 * notification kind, and they must not have opted out of workflow notifications in Personal Settings.
 * 
 */
public class WorkflowNotificationHandler implements WorkflowStageEventListener, WorkflowEventListener
{

  /** Notification kinds to include for relevant notifications */
  private static final Workflow.NotificationKind[] RELEVANT_NOTIFICATIONS = { Workflow.NotificationKind.ALL,
      Workflow.NotificationKind.ACTIVITY };

  /** Notification kinds to include for workflow status notifications */
  private static final Workflow.NotificationKind[] WORKFLOW_NOTIFICATIONS = { Workflow.NotificationKind.ALL };

  /** Notification kinds to include for workflow end and task failure notifications */
  private static final Workflow.NotificationKind[] TERMINAL_NOTIFICATIONS = { Workflow.NotificationKind.ALL,
      Workflow.NotificationKind.TERMINUS };

  private static final LogService _log = LogServiceFactory.getInstance();

  /**
   * The two %s slots take the workflow's external ID and the task's external ID. The expanded path
   * is turned into an absolute URL by UrlUtil.calculateFullUrl.
   */
  private static final String TASK_UPDATE_URL_TEMPLATE = "/webapps/bbcms/search/execute/workflowengine/changeTaskStatus?action=display&workflowId=%s&taskId=%s&mode=WORKFLOW_DETAIL";

  /**
   * The second %s is the fragment after '#'. Every caller here passes "", so a workflow ID "_12_1"
   * yields "...updateWorkflow?action=display&workflowIdStr=_12_1#".
   */
  private static final String WORKFLOW_DETAIL_URL_TEMPLATE = "/webapps/bbcms/search/execute/workflowengine/updateWorkflow?action=display&workflowIdStr=%s#%s";

  /**
   * Emails each task's subscribed assignees with that task's link, then sends one general email to
   * every other subscriber. Only subscriptions of kind ALL or ACTIVITY count, and users who opted
   * out get neither email. A persistence failure part-way ends the method, and emails already sent
   * for earlier tasks stay sent.
   */
  @Override
  public void stageEntered(Workflow workflow, WorkflowStage stage)
  {
    _log.logInfo("Entered stage entry notification hander for workflow: " + workflow.getTitle());

    PersonalSettingsManager settingsManager = PersonalSettingsManager.getInstance();

    try
    {
      UserDbLoader userLoader = UserDbLoader.Default.getInstance();
      WorkflowManager workflowManager = WorkflowManagerFactory.getInstance();
      User owner = userLoader.loadById(workflow.getOwnerId());
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("workflow");
      BbLocale locale = new BbLocale();

      WorkflowStageFull fullStage = WorkflowStageManagerFactory.getInstance().getFullByStageId(stage.getId());

      List<WorkflowSubscription> subscriptionsList = new WorkflowSubscriptionDAO().loadByWorkflow(workflow.getId(),
          RELEVANT_NOTIFICATIONS);

      // Both sets start with the same users. subscribers stays whole for the assignee checks,
      // while fullSubscribers is trimmed later. Sets collapse a user with several subscriptions,
      // such as ALL and ACTIVITY, into one entry.
      HashSet<Id> fullSubscribers = new HashSet<Id>();
      HashSet<Id> subscribers = new HashSet<Id>();
      // Collects everyone already emailed about a task, so they can be left out of the general
      // email.
      HashSet<Id> notifiedUsers = new HashSet<Id>();

      for (WorkflowSubscription subscription : subscriptionsList)
      {
        Id userId = subscription.getUserId();
        // Opted-out users are dropped here, before either email is built.
        if (!settingsManager.getWorkflowNotificationOptOut(userId))
        {
          fullSubscribers.add(subscription.getUserId());
          subscribers.add(subscription.getUserId());
        }
      }

      String ownerName = LocaleManagerFactory.getInstance().getLocale().formatName(owner, BbLocale.Name.SHORT);
      String stageStartDate = locale.formatDateTime(stage.getStartDate().getTime());
      String workflowUpdateUrl = UrlUtil.calculateFullUrl(new Formatter().format(WORKFLOW_DETAIL_URL_TEMPLATE,
          workflow.getId().toExternalString(), "").toString());

      String stageTransitionMessage;

      // Stage 1 has no previous stage, so its body key takes four arguments instead of five.
      if (stage.getStageNumber() == 1)
      {
        String[] stageTransitionArguments = new String[] { workflow.getTitle(), workflowUpdateUrl, stage.getTitle(),
            stageStartDate };
        stageTransitionMessage = bundle.getString("workflow.notification.first_stage_start.body",
            stageTransitionArguments);
      }
      else
      {
        // Argument {3} is the title of the stage numbered one below the workflow's current stage.
        WorkflowStage previousStage = workflowManager.getByStageNumber(workflow.getId(),
            workflow.getCurrentStage() - 1);
        String[] stageTransitionArguments = new String[] { workflow.getTitle(), workflowUpdateUrl, stage.getTitle(),
            previousStage.getTitle(), stageStartDate };
        stageTransitionMessage = bundle.getString("workflow.notification.stage_start.body", stageTransitionArguments);
      }

      String contactInformation = bundle.getString("workflow.notification.questions", new String[] { ownerName });

      // For each task in the stage, send an update email with the ownership info on each task
      for (WorkflowTaskFull task : fullStage.getTasks())
      {
        // Log the content of the email, if the logger is set to the information level.
        if (_log.getVerbosityLevel().implies(LogService.Verbosity.INFORMATION))
        {
          Formatter formatter = new Formatter();
          _log.logInfo("Sending out stage transition email with the following data: ");
          _log.logInfo(formatter.format("  Workflow: %s, Current Stage: %s, Date: %s, Task: %s, Link: %s, Owner: %s",
              workflow.getTitle(), stage.getTitle(), "date placeholder", task.getTitle(), "link placeholder", ownerName)
              .toString());
        }

        // Holds only the subscribed assignees of this task, so it can be empty.
        ArrayList<Id> users = new ArrayList<Id>();

        // Get all subscribed users for this task.
        for (WorkflowAssignment assignment : task.getAssignments())
        {
          // An assignee who is not subscribed, or who opted out, gets no task email.
          if (subscribers.contains(assignment.getUserId()))
          {
            users.add(assignment.getUserId());
            notifiedUsers.add(assignment.getUserId());
          }
        }

        if (_log.getVerbosityLevel() == LogService.Verbosity.INFORMATION)
        {
          _log.logInfo("Sending message to the following users:");
          StringBuilder usersList = new StringBuilder();

          for (Id userId : users)
          {
            // Each name costs a user load. A missing user throws KeyNotFoundException, which ends
            // the whole notification.
            usersList.append(userLoader.loadById(userId).getUserName());
            usersList.append(", ");
          }

          _log.logInfo(usersList.toString());
        }

        String taskUpdateUrl = UrlUtil.calculateFullUrl(new Formatter().format(TASK_UPDATE_URL_TEMPLATE,
            workflow.getId().toExternalString(), task.getId().toExternalString()).toString());

        String taskReadyMessage = bundle.getString("workflow.notification.task.body", new String[]
        { task.getTitle(), taskUpdateUrl });

        // Send an email to all subscribed users on the task.
        String body = stageTransitionMessage + "\n\n" + taskReadyMessage + "\n\n" + contactInformation;

        String[] subjectArguments = new String[] { workflow.getTitle() };
        String subject = bundle.getString("workflow.notification.stage_start.subject", subjectArguments);
        // Sent once per task, so a user assigned to several tasks receives one email per task.
        WorkflowEmailHelper.sendEmail(workflow, users, subject, body);
      }

      // For all other users (users not associated to one of the tasks on the stage), send a less specific email.
      // This way, all users are still notified of the stage change. Only do this if there are other subscribed users
      // who were not notified by the above loop, so every user ID that already got an email is removed from the full
      // subscriber list.
      Iterator<Id> iter = fullSubscribers.iterator();

      while (iter.hasNext())
      {
        if (notifiedUsers.contains(iter.next()))
        {
          iter.remove();
        }
      }

      // The general email goes out only if someone remains after the removal above. It is one
      // email addressed to all of them, without task links.
      if (!fullSubscribers.isEmpty())
      {
        String subject = bundle.getString("workflow.notification.stage_start.subject", new String[]
        { workflow.getTitle() });
        String body = stageTransitionMessage + "\n\n" + contactInformation;
        WorkflowEmailHelper.sendEmail(workflow, new ArrayList<Id>(fullSubscribers), subject, body);
      }
    }
    catch (KeyNotFoundException e)
    {
      // Persistence failures are logged and not rethrown, so the caller is never handed them.
      _log.logError(
          "Unexpected error encountered while sending out notifications for workflow " + workflow.getTitle(), e);
    }
    catch (PersistenceException e)
    {
      _log.logError(
          "Unexpected error encountered while sending out notifications for workflow " + workflow.getTitle(), e);
    }
  }

  @Override
  public void stageExited(Workflow workflow, WorkflowStage stage, boolean isStageSuccessful)
  {
    // No notification is sent for this event
  }

  /**
   * Only a task moving to FAILURE triggers an email. Recipients are subscribers of kind ALL or
   * TERMINUS who have not opted out, and the date shown is the current time.
   */
  @Override
  public void taskUpdated(WorkflowStage stage, WorkflowTask task)
  {
    WorkflowManager workflowManager = WorkflowManagerFactory.getInstance();
    if (task.getStatus() == WorkflowTask.Status.FAILURE)
    {
      Workflow workflow = workflowManager.get(stage.getWorkFlowId());
      String failureDate = new BbLocale().formatDateTime(Calendar.getInstance().getTime());

      HashSet<Id> users = getWorkflowSubscribedUsers(workflow, TERMINAL_NOTIFICATIONS);

      String workflowUpdateUrl = UrlUtil.calculateFullUrl(new Formatter().format(WORKFLOW_DETAIL_URL_TEMPLATE,
          workflow.getId().toExternalString(), "").toString());

      String[] bodyArguments = new String[] { workflow.getTitle(), workflowUpdateUrl, stage.getTitle(), failureDate };

      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("workflow");
      String subject = bundle.getString("workflow.notification.stage_failure.subject", new String[]
      { workflow.getTitle() });

      String body = bundle.getString("workflow.notification.stage_failure.body", bodyArguments);

      // A failure stage number of 0 or less means there is no reset target, so the reset paragraph
      // is left out.
      if (stage.getFailureStageNumber() > 0)
      {
        WorkflowStage failureStage = workflowManager.getByStageNumber(workflow.getId(),
            stage.getFailureStageNumber());
        String stageResetMsg = bundle.getString("workflow.notification.stage_reset", new String[]
        { failureStage.getTitle() });

        body += "\n\n" + stageResetMsg;
      }

      // If the owner cannot be loaded, only the contact paragraph is dropped. The failure email is
      // still sent.
      try
      {
        // Include a contact person in the notification, the workflow owner.
        User owner = UserDbLoader.Default.getInstance().loadById(workflow.getOwnerId());
        String contactInformation = bundle.getString("workflow.notification.questions", new String[]
        { owner.getGivenName() + " " + owner.getFamilyName() });

        body += "\n\n" + contactInformation;
      }
      catch (Exception e)
      {
        _log.logWarning("Error getting workflow owner name for task failure notitication for workflow: "
            + workflow.getTitle(), e);
      }

      WorkflowEmailHelper.sendEmail(workflow, new ArrayList<Id>(users), subject, body);
    }
  }

  @Override
  public void workflowEnded(Workflow workflow)
  {
    _log.logInfo("Entering workflow ended for workflow: " + workflow.getTitle());
    // The end notice uses ALL or TERMINUS subscribers. Start, restart and stop notices use ALL
    // subscribers only.
    genericWorkflowNotification(workflow, workflow.getEndDate(), "workflow.notification.workflow_end.subject",
        "workflow.notification.workflow_end.body", TERMINAL_NOTIFICATIONS, null, null);
  }

  @Override
  public void workflowStarted(Workflow workflow, boolean isRestart)
  {
    if (isRestart)
    {
      _log.logInfo("Entering workflow restarted for workflow: " + workflow.getTitle());
      // A restart has no stored date of its own, so the current time is shown.
      genericWorkflowNotification(workflow, Calendar.getInstance(), "workflow.notification.workflow_restart.subject",
          "workflow.notification.workflow_restart.body", WORKFLOW_NOTIFICATIONS, null, null);
    }
    else
    {
      _log.logInfo("Entering workflow started for workflow: " + workflow.getTitle());

      // The first stage's title becomes body argument {4}, after the four fixed arguments.
      WorkflowStage stage = WorkflowManagerFactory.getInstance().getByStageNumber(workflow.getId(), 1);
      ArrayList<String> additionalArguments = new ArrayList<String>();
      additionalArguments.add(stage.getTitle());
      genericWorkflowNotification(workflow, workflow.getStartDate(), "workflow.notification.workflow_start.subject",
          "workflow.notification.workflow_start.body", WORKFLOW_NOTIFICATIONS, additionalArguments, null);
    }
  }

  /**
   * isRestart is not consulted here, so this always sends the start notice. hostName is passed so
   * the link is built for that host instead of the default.
   */
  @Override
  public void scheduledWorkflowStarted(Workflow workflow, boolean isRestart, String hostName)
  {
    _log.logInfo("Entering workflow started for workflow: " + workflow.getTitle());
    
    WorkflowStage stage = WorkflowManagerFactory.getInstance().getByStageNumber(workflow.getId(), 1);
    ArrayList<String> additionalArguments = new ArrayList<String>();
    additionalArguments.add(stage.getTitle());
    genericWorkflowNotification(workflow, workflow.getStartDate(), "workflow.notification.workflow_start.subject",
        "workflow.notification.workflow_start.body", WORKFLOW_NOTIFICATIONS, additionalArguments, hostName);
  }

  @Override
  public void workflowStopped(Workflow workflow)
  {
    _log.logInfo("Entering workflow stopped for workflow: " + workflow.getTitle());
    // The stop notice shows the current time as its date.
    genericWorkflowNotification(workflow, Calendar.getInstance(), "workflow.notification.workflow_stop.subject",
        "workflow.notification.workflow_stop.body", WORKFLOW_NOTIFICATIONS, null, null);
  }

  /**
   * This helper method does a generic workflow status notification for workflow start/stop/end/restart. The
   * information on what bundle keys to use and what dates to use is all provided by parameters.
   * 
   * @param workflow
   *          The workflow the event is for
   * @param eventDate
   *          The date to display in the notification
   * @param subjectKey
   *          The key of the subject bundle key
   * @param bodyKey
   *          The key of the body bundle key
   * @param notificationKinds
   *          The kinds of notifications for which to include in the notification
   * @param additionalBodyArguments
   *          The strings to include as additional body arguments. The parameters for {0}, {1}, {2} and {3} are
   *          fixed for this body bundle key type, so any further ones are appended from here.
   * @param hostName
   *          The host to build the workflow link with, or null to use the default
   */
  private void genericWorkflowNotification(Workflow workflow, Calendar eventDate, String subjectKey, String bodyKey,
      Workflow.NotificationKind[] notificationKinds, List<String> additionalBodyArguments, String hostName)
  {
    // Body arguments are {0} title, {1} workflow link, {2} event date, {3} owner name, and any
    // extras follow from {4}. With additionalBodyArguments of ["Review"], "Review" becomes {4}.
    HashSet<Id> users = getWorkflowSubscribedUsers(workflow, notificationKinds);

    // Load the workflow owner
    String ownerName = "";

    try
    {
      User owner = UserDbLoader.Default.getInstance().loadById(workflow.getOwnerId());
      ownerName = LocaleManagerFactory.getInstance().getLocale().formatName(owner, BbLocale.Name.SHORT);
    }
    catch (Exception e)
    {
      // The notice still goes out when the owner cannot be loaded or formatted, showing "Unknown"
      // as the owner.
      ownerName = "Unknown";
    }

    String eventDateStr = new BbLocale().formatDateTime(eventDate.getTime());

    // Create the link back to the workflow
    String workflowUpdateUrl = "";
    
    if (hostName == null)
    {
      workflowUpdateUrl = UrlUtil.calculateFullUrl(new Formatter().format(WORKFLOW_DETAIL_URL_TEMPLATE,
        workflow.getId().toExternalString(), "").toString());
    }
    else
    {
      // When a host is given, the scheme follows the system's forced-SSL setting.
      workflowUpdateUrl = UrlUtil.calculateFullUrl(hostName, UrlUtil.isForcedSystemSSL(), new Formatter().format(WORKFLOW_DETAIL_URL_TEMPLATE,
          workflow.getId().toExternalString(), "").toString(), false);
    }
    
    String[] subjectArguments = new String[] { workflow.getTitle() };
    ArrayList<String> bodyArguments = new ArrayList<String>(Arrays.asList(new String[]
    { workflow.getTitle(), workflowUpdateUrl, eventDateStr, ownerName }));

    if (additionalBodyArguments != null)
    {
      bodyArguments.addAll(additionalBodyArguments);
    }

    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("workflow");
    String subject = bundle.getString(subjectKey, subjectArguments);
    String body = bundle.getString(bodyKey, bodyArguments.toArray(new String[bodyArguments.size()]));

    WorkflowEmailHelper.sendEmail(workflow, new ArrayList<Id>(users), subject, body);
  }

  /**
   * Helper method that gets all of the users subscribed to a workflow. This takes into account the kind of notification
   * as well as if the user opted out of notifications.
   * 
   * @param workflow
   *          The workflow for which to get the users
   * @param notificationKinds
   *          The kinds of notifications for which to include the user
   * @return The set of user IDs
   */
  private HashSet<Id> getWorkflowSubscribedUsers(Workflow workflow, Workflow.NotificationKind[] notificationKinds)
  {
    // Returns an empty set when nobody is subscribed. Repeated subscriptions from one user yield
    // one ID.
    PersonalSettingsManager settingsManager = PersonalSettingsManager.getInstance();
    List<WorkflowSubscription> subscriptionsList = new WorkflowSubscriptionDAO().loadByWorkflow(
        workflow.getId(), notificationKinds);

    HashSet<Id> subscriptions = new HashSet<Id>();

    for (WorkflowSubscription subscription : subscriptionsList)
    {
      Id userId = subscription.getUserId();
      if (!settingsManager.getWorkflowNotificationOptOut(userId))
      {
        subscriptions.add(userId);
      }
    }

    return subscriptions;
  }

  @Override
  public void filePermissionTaskCompleted(WorkflowStage stage, WorkflowFileTask fileTask)
  {
    // No notification is sent for this event
  }

}
