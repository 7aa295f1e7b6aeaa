/*
 * Treats each workflow task assigned to a user as a security group the user belongs to, so
 * task-scoped permissions can be checked like group membership. A principal ID is the
 * "CS:WkFlowTask:" prefix followed by the task's external ID string: findPrincipal builds it,
 * isSupported recognises it and findGroupBase parses it back into a WorkflowTaskGroup. All three
 * must use the same prefix or IDs will not round-trip. Lookup failures are swallowed, giving an
 * empty membership list or a null group instead of an exception.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.UserTaskInfo;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskGroup;
import blackboard.cms.workflowengine.service.WorkflowTaskManager;
import blackboard.cms.workflowengine.service.WorkflowTaskManagerFactory;
import blackboard.cms.bridelin.impl.BaseGroupManager;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.security.api.GroupBase;

import java.util.ArrayList;
import java.util.List;

public class WorkflowTaskGroupManager extends BaseGroupManager
{
  @Override
  public List<GroupBase> getGroupMembership(BlackboardUser userBase)
  {
    User user = userBase.getUser();
    // Membership is keyed only by the user's Id, so the BlackboardUser must carry a loaded User.
    return getGroupList(user.getId());
  }

  /**
   * Builds one WorkflowTaskGroup per entry from the task manager's per-user task list, in the
   * order the manager returns them.
   */
  protected static List<GroupBase> getGroupList(Id userId)
  {
    List<GroupBase> groupList = null;

    try
    {
      groupList = new ArrayList<GroupBase>();

      WorkflowTaskManager manager = WorkflowTaskManagerFactory.getInstance();

      List<UserTaskInfo> taskList = manager.getTasksByUserId(userId);

      for (UserTaskInfo todoTask : taskList)
      {
        // Entries are not de-duplicated, so a task listed twice for the user yields two groups.
        WorkflowTaskGroup group = new WorkflowTaskGroup(todoTask.getTaskId());
        groupList.add(group);
      }

      return groupList;
    }
    catch (Exception err)
    {
      LogServiceFactory.getInstance().logWarning("getGroupList failed for WorkflowTaskGroup", err);
      // Any failure, including one partway through the loop, discards the partial list and returns
      // an empty one, so the user simply has no task groups rather than the caller seeing an
      // error.
      return new ArrayList<GroupBase>();
    }
  }

  @Override
  public boolean isSupported(String principalId)
  {
    // principalId must be non-null; only the prefix is checked, not that a task exists.
    return principalId.startsWith("CS:WkFlowTask:");
  }

  @Override
  public GroupBase findGroupBase(String p_principalID)
  {
    try
    {
      String[] principalArray = getIdStrings(p_principalID, "CS:WkFlowTask:");

      // A null result from getIdStrings means the ID could not be split, and this is reported the
      // same way as an unknown task.
      if (principalArray == null)
      {
        return null;
      }

      // The first piece after the prefix is read as the task's external ID string, the value
      // findPrincipal appends.
      Id taskId = Id.generateId(WorkflowTask.DATA_TYPE, principalArray[0]);
      WorkflowTask task = WorkflowTaskManagerFactory.getInstance().get(taskId);

      if (task == null)
      {
        return null;
      }

      WorkflowTaskGroup group = new WorkflowTaskGroup(task);

      return group;
    }
    catch (Exception ex)
    {
      // Unlike getGroupList, errors here are not logged; callers cannot tell a failure from a
      // missing task.
      return null;
    }
  }

  /**
   * Returns a principal given a Bridelin object as defined within the interface of BridelinObject.
   *
   * @param obj
   *          the object for which a principal ID is desired
   * @return The principalId associated with the bridelin object
   */
  @Override
  public String findPrincipal(Object obj) throws Exception
  {
    // Only WorkflowTask instances have principals here; any other object, including null, gets
    // null.
    if (!(obj instanceof WorkflowTask))
    {
      return null;
    }

    StringBuilder builder = new StringBuilder();

    builder.append("CS:WkFlowTask:");
    WorkflowTask task = (WorkflowTask) obj;
    builder.append(task.getId().getExternalString());

    return builder.toString();
  }
}
