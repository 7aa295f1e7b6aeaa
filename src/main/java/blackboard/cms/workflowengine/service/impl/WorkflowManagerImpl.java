/*
 * Implements WorkflowManager by delegating to workflow, stage, task, assignment, file, comment and
 * subscription DAOs held in static fields, and to the StateManager for starting, stopping and task
 * status transitions. A stage's position is its stage number. saveStage appends a stage whose
 * number is 0 after the last one. removeStage shifts later stages down before deleting.
 * reorderStage renumbers the affected range by walking the sorted stage list in one of two
 * helpers. copy persists the new workflow, then each stage copy, before asking the stage manager
 * to copy each task.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.ActiveWorkflowsView;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.service.StateManager;
import blackboard.cms.workflowengine.service.StateManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowManager;
import blackboard.cms.workflowengine.service.WorkflowStageManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowSubscription;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Implementation of the Workflow Manager
 */
public class WorkflowManagerImpl implements WorkflowManager {  
  
  /**
   * The DAOs are static, so every WorkflowManagerImpl instance shares one of each.
   */
  private static final WorkflowDAO workflowDAO = new WorkflowDAO();
  private static final WorkflowStageDAO stageDAO = new WorkflowStageDAO();
  private static final WorkflowTaskDAO taskDAO = new WorkflowTaskDAO();
  private static final WorkflowAssignmentDAO assignmentDAO = new WorkflowAssignmentDAO();
  private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();
  private static final WorkflowCommentDAO commentDAO = new WorkflowCommentDAO();
  private static final WorkflowSubscriptionDAO subscriptionDAO = new WorkflowSubscriptionDAO();
 

  /**
   * {@inheritDoc}
   */
  @Override
  public Workflow get(Id workflowId) {
    return workflowDAO.loadById(workflowId);
  }

    /**
     * {@inheritDoc}
     */
  @Override
  public List<WorkflowStage> getStages(Id workflowId) {
    return stageDAO.loadByWorkflow(workflowId);
  }
  
  @Override
  public WorkflowStage getByStageNumber(Id workflowId, int stageNumber) {
    return stageDAO.loadByStageNumber(workflowId, stageNumber);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public List<WorkflowStageFull> getStagesFull(Id workflowId) {
    return stageDAO.loadByWorkflowFull(workflowId);
  }

  /**
   * Get all subscriptions for a workflow.
   * 
   * @param workflowId
   * @return list of WorkflowSubscription relative to subscriptions for a certain workflow
   */
  @Override
  public List<WorkflowSubscription> getSubscriptions(Id workflowId) {
    // The kind argument is a one-element array holding only ALL.
    return subscriptionDAO.loadByWorkflow(workflowId, new Workflow.NotificationKind[] { Workflow.NotificationKind.ALL });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSubscriptions(Workflow.NotificationKind kind, Id forUserId, List<Id> workflowIds) {
    // For each listed workflow, the user's existing subscription is deleted first, so a new one
    // replaces it rather than adding to it. With kind NONE nothing is persisted, which leaves the
    // user unsubscribed. A workflow id listed twice still ends with one subscription.
    for (Id workflowId : workflowIds) {
      subscriptionDAO.delete(forUserId, workflowId); 
      if (kind != Workflow.NotificationKind.NONE) {
        WorkflowSubscription subscription = new WorkflowSubscription();
        subscription.setUserId(forUserId);
        subscription.setWorkflowId(workflowId);
        subscription.setNotificationKind(kind);
        subscriptionDAO.persist(subscription);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Workflow.NotificationKind getRequestedNotificationKind(Id workflowId, Id userId) {
    WorkflowSubscription subscription = subscriptionDAO.load(workflowId, userId);
    // A missing subscription reads as NONE, which matches setSubscriptions storing nothing for
    // NONE.
    return subscription == null ? Workflow.NotificationKind.NONE : subscription.getNotificationKind();
    
  }

  /**
   * returns the Workflow list
   */
  @Override
  public List<Workflow> list() throws WorkflowException {
    return workflowDAO.loadAll();
  }


  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<Workflow> listReadyToBeScheduled() throws WorkflowException {
    return workflowDAO.loadReadyToBeScheduled();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Workflow> listSent(Id ownerId) throws WorkflowException {
    return workflowDAO.loadAllSent(ownerId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Workflow> listReceived(Id ownerId) throws WorkflowException {
    return workflowDAO.loadAllReceived(ownerId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Workflow> listReceivedAndSent(Id userId) throws WorkflowException {
    return workflowDAO.loadAllReceivedAndSent(userId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ActiveWorkflowsView> listActiveSent(Id ownerId) throws WorkflowException {
    return workflowDAO.loadAllActiveSent(ownerId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ActiveWorkflowsView> listActiveReceived(Id ownerId) throws WorkflowException {
    return workflowDAO.loadAllActiveReceived(ownerId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ActiveWorkflowsView> listActiveReceivedAndSent(Id userId) throws WorkflowException {
    return workflowDAO.loadAllActiveReceivedAndSent(userId);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void save(Workflow workflow) throws WorkflowException {
    workflowDAO.persist(workflow);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Workflow copy(Id workflowId) throws KeyNotFoundException, PersistenceRuntimeException {
    Workflow wrkflw = workflowDAO.loadById(workflowId);
    Workflow wrkflwCopy = new Workflow(wrkflw);
    // The copy is persisted before its stages so that its id exists for the stage copies built
    // next.
    workflowDAO.persist(wrkflwCopy);
    List<WorkflowStage> stages = stageDAO.loadByWorkflow(workflowId);
    for (WorkflowStage stage : stages) {
      WorkflowStage stageCopy = new WorkflowStage(stage, wrkflwCopy.getId());
      // Each stage copy is persisted before its tasks are copied, because copyTask receives the
      // copy's id; the tasks themselves are read from the original stage.
      stageDAO.persist(stageCopy);
      // Tasks are copied through the stage manager.
      List<WorkflowTask> tasks = taskDAO.loadByStage(stage.getId());
      for (WorkflowTask task : tasks) {
        WorkflowStageManagerFactory.getInstance().copyTask(stageCopy.getId(), task.getId());
      }
    }
    return wrkflwCopy;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void delete(Id workflowId) {
    
    workflowDAO.deleteById(workflowId);
    
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public WorkflowStage getCurrentStage(Id workflow) {
    throw new WorkflowException("Not Implemented");
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<PortalRole> getShareRoles(Id workflowId) {
    throw new WorkflowException("Not Implemented");
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void removeStage(Id workflowId, Id stageId) throws KeyNotFoundException, PersistenceRuntimeException {
    // The removed stage's number marks where renumbering starts. For example, with stages 1 to 4,
    // removing 2 gives old stage 3 the number 2 and old stage 4 the number 3.
    int stageNumber = new WorkflowStageDAO().loadById(stageId).getStageNumber();
    
    List<WorkflowStage> wrkflwStageList = new WorkflowStageDAO().loadByWorkflow(workflowId);
    // The walk below treats every entry after the matching stage as a later stage, so it depends
    // on the sort placing stages in ascending stage-number order.
    Collections.sort(wrkflwStageList);
    ListIterator<WorkflowStage> itr = wrkflwStageList.listIterator();
    

    while(itr.hasNext()) {
      WorkflowStage wrkflwStage = itr.next();
      if(wrkflwStage.getStageNumber() == stageNumber) {
      // Once the removed stage is found, this inner loop uses up the rest of the iterator, so the
      // outer loop ends with it; the removed stage itself keeps its number.
      while(itr.hasNext()) {
        WorkflowStage wrkflwStage1 = itr.next();
        wrkflwStage1.setStageNumber(wrkflwStage1.getStageNumber()-1);
        new WorkflowStageDAO().persist(wrkflwStage1);
      }
    }
  }
    
    // Files attached to the stage are deleted before the stage row, and both happen after the
    // later stages have been renumbered.
    fileDAO.deleteByStageId(stageId);
    stageDAO.deleteById(stageId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reorderStage(Id workflowId, Id stageId, int targetPosition) throws KeyNotFoundException, PersistenceRuntimeException, WorkflowException {
    int stageNumber = stageDAO.loadById(stageId).getStageNumber();
    Workflow wrkflw = workflowDAO.loadById(workflowId);
    // Stages at or before the workflow's current stage are fixed: the moved stage and its target
    // must both lie after it, or a WorkflowException is thrown. For example, with current stage 2,
    // moving stage 3 to 4 is allowed but moving stage 4 to 2 is not.
    if((stageNumber <= wrkflw.getCurrentStage()) || (targetPosition <= wrkflw.getCurrentStage()))
    {
        throw new WorkflowException();
    }
    List<WorkflowStage> wrkflwStageList = stageDAO.loadByWorkflow(workflowId);
    Collections.sort(wrkflwStageList);
    // A target equal to the stage's own number goes to moveStageTopDown, which changes no numbers,
    // since every later stage is numbered above the target.
    if(targetPosition < stageNumber) {
      moveStageBottomUp(targetPosition, stageNumber, wrkflwStageList);
    }
    else {
      moveStageTopDown(targetPosition, stageNumber, wrkflwStageList);
    }
  }
  
  /**
   * Moves a stage to a later position, shifting the stages in between up by one.
   */
 
  private void moveStageTopDown(int targetPosition, int stageNumber, List<WorkflowStage> wrkflwStageList) { 
    // Example with stages 1 to 5, moving 3 to 5: stage 3 becomes 5. The later stages numbered 5 or
    // less then drop by one, so 4 becomes 3 and 5 becomes 4. Stages beyond the target keep their
    // numbers.
    ListIterator<WorkflowStage> itr = wrkflwStageList.listIterator();
    while(itr.hasNext()) {
      WorkflowStage wrkflwStage = itr.next();
      if(wrkflwStage.getStageNumber() == stageNumber) {
        wrkflwStage.setStageNumber(targetPosition);
        stageDAO.persist(wrkflwStage);
        while(itr.hasNext()) {
          WorkflowStage wrkflwStage1 = itr.next();
          if(wrkflwStage1.getStageNumber() <= targetPosition) {
            wrkflwStage1.setStageNumber(wrkflwStage1.getStageNumber()-1);
            stageDAO.persist(wrkflwStage1);
          }
        }
      }
    }
  }

/**
 * Moves a stage to an earlier position, shifting the stages in between down by one.
 */
  private void moveStageBottomUp(int targetPosition, int stageNumber, List<WorkflowStage> wrkflwStageList) {
    ListIterator<WorkflowStage> itr = wrkflwStageList.listIterator();
    
    while(itr.hasNext()) {
      WorkflowStage wrkflwStage = itr.next();
      // Example with stages 1 to 5, moving 5 to 3: the stage at the target, 3, becomes 4. Later
      // stages numbered below 5 rise by one (4 becomes 5), and stage 5 takes number 3. Stages
      // after the moved one are untouched.
      if(wrkflwStage.getStageNumber() == targetPosition) {
        wrkflwStage.setStageNumber(wrkflwStage.getStageNumber()+1);
        stageDAO.persist(wrkflwStage);
        while(itr.hasNext()) {
          WorkflowStage wrkflwStage1 = itr.next();
          if((wrkflwStage1.getStageNumber() != stageNumber) && (wrkflwStage1.getStageNumber() < stageNumber)) {
            wrkflwStage1.setStageNumber(wrkflwStage1.getStageNumber()+1);
            stageDAO.persist(wrkflwStage1);
          }
          else if(wrkflwStage1.getStageNumber() == stageNumber) {
            wrkflwStage1.setStageNumber(targetPosition);
            stageDAO.persist(wrkflwStage1);
          }
        }
      }
    }
  }
  
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void saveStage(Id workflowId, WorkflowStage stage) {
    stage.setWorkFlowId(workflowId);
    // If the stage number is 0, then we need to add it to end of workflow and set its 
    // stage number accordingly
    if (stage.getStageNumber() == 0) {
      Workflow workflow = get(workflowId);
      // For example, a workflow whose stage count is 3 gives the new stage number 4; a nonzero
      // stage number is kept as given.
      stage.setStageNumber(workflow.getStageCount() + 1);
    }
    stageDAO.persist(stage);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset(Id workflowId, int stageNumber) {
    throw new WorkflowException("Not Implemented");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void schedule(Id workflowId) {
    throw new WorkflowException("Not Implemented");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setShareRoles(Id workflowId, List<PortalRole> roles) {
    throw new WorkflowException("Not Implemented");
  }

/**
 * {@inheritDoc}
 */
  @Override
  public void setStages(Id workflowId, List<WorkflowStage> stages) {
    throw new WorkflowException("Not Implemented");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void start(Id workflowId) {
    // Starting, scheduled starting and stopping are all handed to the StateManager returned by
    // StateManagerFactory.
    StateManagerFactory.getInstance().start(workflowId);
  }
  
  @Override
  public void startScheduledWorkflow(Id workflowId, String hostName) {
    StateManagerFactory.getInstance().startScheduledWorkflow(workflowId, hostName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop(Id workflowId) {
    StateManagerFactory.getInstance().stop(workflowId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateTaskStatus(Id workflowId, Id taskId, Id userId, WorkflowTask.Status status, WorkflowComment comment)
                               throws KeyNotFoundException, PersistenceRuntimeException {
    StateManager stateManager = StateManagerFactory.getInstance();
    WorkflowTask task = taskDAO.loadById(taskId);
    // The transition is recorded against the user's assignment on the task rather than the user
    // id. The optional comment is persisted before the transition runs.
    WorkflowAssignment assignment = assignmentDAO.loadByTaskAndUser(taskId, userId);
    if (comment != null) {
      commentDAO.persist(comment);
    }
    stateManager.transition(task.getWorkFlowStageId(), task.getId(), assignment.getId(), status);
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public void overrideTaskStatus(Id workflowId, Id taskId, Id userId, WorkflowTask.Status status)
                                 throws KeyNotFoundException, PersistenceRuntimeException {
    StateManager stateManager = StateManagerFactory.getInstance();
    WorkflowTask task = taskDAO.loadById(taskId);
    // Unlike updateTaskStatus, no assignment is looked up and no comment is saved; the user id
    // itself is passed to overrideTransition.
    stateManager.overrideTransition(task.getWorkFlowStageId(), taskId, userId, status);
  }

}
