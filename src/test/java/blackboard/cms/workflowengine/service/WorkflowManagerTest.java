package blackboard.cms.workflowengine.service;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WorkflowManagerTest
{
  @Test
  public void runsAWorkflowFromItsDefinitionToTheEnd() throws Exception
  {
    TestHost.sql("insert into users (pk1, user_id, email) values (9201, 'wfowner1', 'wfowner1@example.com')",
                 "insert into users (pk1, user_id, email) values (9202, 'wfrev1', 'wfrev1@example.com')");
    Id owner = Id.generateId(User.DATA_TYPE, 9201);
    Id reviewer = Id.generateId(User.DATA_TYPE, 9202);
    ContextManager cm = TestHost.enterContext();
    try
    {
      WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
      WorkflowDefinition def = new WorkflowDefinition();
      def.setTitle("Review wf1");
      def.setOwnerId(owner);
      def.setSharingKind(WorkflowDefinition.SharingKind.NO_SHARING);
      defs.save(def);
      WorkflowStage stage = new WorkflowStage();
      stage.setTitle("Review");
      defs.saveStage(def.getId(), stage);
      WorkflowTaskFull task = new WorkflowTaskFull();
      task.setTitle("Read it");
      task.setWorkFlowStageId(stage.getId());
      task.setApprovalKind(WorkflowTask.ApprovalKind.ALL_APPROVE);
      WorkflowTaskManagerFactory.getInstance().saveTask(task, Arrays.asList(reviewer), null, null, null);

      WorkflowDefinition loaded = defs.find(def.getId());
      assertEquals("Review wf1", loaded.getTitle());
      assertEquals(1, loaded.getStageCount());

      Workflow wf = defs.instantiateWorkflow(loaded, owner, "please", Workflow.NotificationKind.ALL, null, true, null);
      WorkflowManager mgr = WorkflowManagerFactory.getInstance();
      assertEquals(Workflow.Status.STARTED, mgr.get(wf.getId()).getStatus());
      List<WorkflowStage> stages = mgr.getStages(wf.getId());
      assertEquals(1, stages.size());
      WorkflowTask wfTask = WorkflowStageManagerFactory.getInstance().getTasks(stages.get(0).getId()).get(0);
      assertEquals(WorkflowTask.Status.INPROGRESS, wfTask.getStatus());
      mgr.updateTaskStatus(wf.getId(), wfTask.getId(), reviewer, WorkflowTask.Status.SUCCESS, null);
      assertEquals(Workflow.Status.COMPLETE, mgr.get(wf.getId()).getStatus());
    }
    finally
    {
      cm.releaseContext();
    }
  }
}
