/*
 * Loads and stores Workflow records, mostly through named external queries. ListQueryRowHandler
 * turns their rows into Workflow objects, taking stage count, current stage, owner name and
 * current stage end date from extra columns. The active-workflow loaders use a subclass handler
 * that builds ActiveWorkflowsView objects and adds task count, initial stage and notification
 * kind. Scheduling uses a generated criteria query instead, and participants come back as bare
 * user Ids. Most loaders rethrow any failure as PersistenceRuntimeException.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.ActiveWorkflowsView;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class WorkflowDAO
  extends SimpleDAO<Workflow>
{
  public WorkflowDAO()
  {
    super(Workflow.class, "Workflow");
  }
  
  /**
   * Overrides the inherited loader so that the extra columns read by ListQueryRowHandler are
   * filled; the named query binds the Id as id.
   */
  @Override
  public Workflow loadById(Id workflowId)
    throws PersistenceRuntimeException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflow");
    query.addMap(AnnotationMappingFactory.getMap(Workflow.class));
    query.setValue("id", workflowId);
    query.setRowHandler(new ListQueryRowHandler());
    getDAOSupport().execute(query);
    return (Workflow)query.getResult();
  }
  
  @Override
  public void persist(Workflow workflow)
  {
    // Every workflow persisted through this DAO is marked as not a definition, which is one of the
    // conditions loadReadyToBeScheduled selects on.
    workflow.setDefinition(false);
    
    super.persist(workflow);
  }
  
  public List<Workflow> loadAll()
    throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflows");
      query.addMap(AnnotationMappingFactory.getMap(Workflow.class));
      query.setRowHandler(new ListQueryRowHandler());
      
      return getDAOSupport().loadList(query);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  /**
   * The owner Id is bound as id; loadAllReceived below binds the same parameter name against a
   * different named query.
   */
  public List<Workflow> loadAllSent(Id ownerId)
    throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflows.sent");
      query.addMap(AnnotationMappingFactory.getMap(Workflow.class));
      query.setValue("id", ownerId);
      query.setRowHandler(new ListQueryRowHandler());
      
      return getDAOSupport().loadList(query);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  public List<Workflow> loadAllReceived(Id ownerId)
    throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflows.received");
      query.addMap(AnnotationMappingFactory.getMap(Workflow.class));
      query.setValue("id", ownerId);
      query.setRowHandler(new ListQueryRowHandler());
      
      return getDAOSupport().loadList(query);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  /**
   * The stage, task and assignment maps are added alongside the Workflow map so the named query
   * can draw on those tables too, while the handler still returns Workflow objects.
   */
  public List<Workflow> loadAllReceivedAndSent(Id userId)
    throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflows.receivedSent");
      query.addMap(AnnotationMappingFactory.getMap(Workflow.class));
      query.addMap(AnnotationMappingFactory.getMap(WorkflowStage.class));
      query.addMap(AnnotationMappingFactory.getMap(WorkflowTask.class));
      query.addMap(AnnotationMappingFactory.getMap(WorkflowAssignment.class));
      query.setValue("id", userId);
      query.setRowHandler(new ListQueryRowHandler());
      
      return getDAOSupport().loadList(query);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  
  /**
   * Unlike the loaders above, this one runs the query and reads getResults directly, getting
   * ActiveWorkflowsView objects built by the pending-workflow handler.
   */
  public List<ActiveWorkflowsView> loadAllActiveSent(Id ownerId)
  	  throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.active.workflows.sent");
      query.addMap(AnnotationMappingFactory.getMap(ActiveWorkflowsView.class));
      query.setValue("id", ownerId);
      query.setRowHandler(new ListQueryRowHandlerForPendingWorkflows());
      
      getDAOSupport().execute(query);
      return query.getResults();
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  public List<ActiveWorkflowsView> loadAllActiveReceived(Id ownerId)
  	  throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.active.workflows.received");
      query.addMap(AnnotationMappingFactory.getMap(ActiveWorkflowsView.class));
      query.setValue("id", ownerId);
      query.setRowHandler(new ListQueryRowHandlerForPendingWorkflows());
      
      getDAOSupport().execute(query);
      return query.getResults();
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Same extra maps as loadAllReceivedAndSent, but rows become ActiveWorkflowsView objects.
   */
  public List<ActiveWorkflowsView> loadAllActiveReceivedAndSent(Id userId)
  	  throws PersistenceRuntimeException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.active.workflows.receivedSent");
      query.addMap(AnnotationMappingFactory.getMap(ActiveWorkflowsView.class));
      query.addMap(AnnotationMappingFactory.getMap(WorkflowStage.class));
      query.addMap(AnnotationMappingFactory.getMap(WorkflowTask.class));
      query.addMap(AnnotationMappingFactory.getMap(WorkflowAssignment.class));
      query.setValue("id", userId);
      query.setRowHandler(new ListQueryRowHandlerForPendingWorkflows());
      
      getDAOSupport().execute(query);
      return query.getResults();
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  
  public List<Workflow> loadReadyToBeScheduled()
    throws PersistenceRuntimeException
  {
    try
    {
      // Selects workflows whose startDate is at or before now, that are not definitions and are
      // still INACTIVE; an INACTIVE instance that started yesterday qualifies, while one starting
      // tomorrow does not.
      SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "w");
      q.getCriteria().add(q.getCriteria().lessThanEqual("startDate", Calendar.getInstance()));
      q.getCriteria().add(q.getCriteria().equal("definition", Boolean.valueOf(false)));
      q.getCriteria().add(q.getCriteria().equal("status", Workflow.Status.INACTIVE));
      return getDAOSupport().loadList(q);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  /**
   * No mapping is added, so each row is reduced by ParticipantsRowHandler to a User Id; exceptions
   * from this loader are not wrapped.
   */
  public List<Id> loadAllParticipants(Id workflowId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflows.participants");
    query.setValue("workflowId", workflowId);
    query.setRowHandler(new ParticipantsRowHandler());
    
    getDAOSupport().execute(query);
    return query.getResults();
  }
  
  private static class ParticipantsRowHandler
    implements RowHandler
  {
    public Object processRow(SelectQuery query, ResultSet rst)
      throws SQLException, PersistenceException
    {
      // Only the pk1 column is read, so the named query must return user primary keys under that
      // name.
      return Id.generateId(User.DATA_TYPE, DbUtil.getLong(rst, "pk1"));
    }
  }
  
  /**
   * Shared by the plain Workflow loaders and, through populateMemebers, by the active-workflow
   * handler.
   */
  private static class ListQueryRowHandler
    implements RowHandler
  {
	  protected void populateMemebers(Workflow workflow, ResultSet rst) throws SQLException
	  {
		  // stage_count and current_stage are given 0 as the fallback and the end date null, for
		  // rows where those columns carry no value.
		  workflow.setStageCount(DbUtil.getInteger(rst, "stage_count", Integer.valueOf(0)).intValue());
		  workflow.setCurrentStage(DbUtil.getInteger(rst, "current_stage", Integer.valueOf(0)).intValue());
		  workflow.setOwnerName(CommonWorkflowOperations.displayNameFromResultSet(rst));
		  workflow.setCurrentStageEndDate(DbUtil.getCalendar(rst, "current_stage_end_date", null));
	  }
	  
	  public Object processRow(SelectQuery query, ResultSet rst)
		        throws SQLException, PersistenceException
	  {
		  DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
	      Workflow workflow = (Workflow)um.unmarshall();
	      
	      populateMemebers(workflow,  rst);
	      
	      return workflow;
	  }
	}
  
  private static class ListQueryRowHandlerForPendingWorkflows extends ListQueryRowHandler
  {
	  /**
	   * Reads the notification_kind column under table alias a into a Workflow.NotificationKind; a
	   * new handler, and so a new mapping, is made for each query.
	   */
	  JavaEnumMapping mapping = new JavaEnumMapping("a", "notification_kind", Mapping.Use.NONE, Mapping.Use.NONE, Workflow.NotificationKind.values());
	  
	  private ListQueryRowHandlerForPendingWorkflows()
	  {
		  super();
	  }
	  
	  @Override
	  public Object processRow(SelectQuery query, ResultSet rst)
		        throws SQLException, PersistenceException
	  {
		  DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
	      // The cast to ActiveWorkflowsView relies on the query carrying the ActiveWorkflowsView
	      // map, which each active loader adds; the result is then passed to populateMemebers as a
	      // Workflow.
	      ActiveWorkflowsView workflow = (ActiveWorkflowsView)um.unmarshall();
	      
	      super.populateMemebers(workflow,  rst);
	      
	      // task_count falls back to 0 and is passed on as an Integer, while initial_stage is
	      // unboxed to int.
	      workflow.setNumOfTasksInCurrentStage(DbUtil.getInteger(rst, "task_count", Integer.valueOf(0)));
	      workflow.setInitialStage(DbUtil.getInteger(rst, "initial_stage", Integer.valueOf(0)).intValue());
	      // The notification kind is read from the current row with the handler's enum mapping,
	      // using the query's container.
	      Workflow.NotificationKind kind = (Workflow.NotificationKind)mapping.unmarshall(query.getContainer(), rst, null);
	      workflow.setNotificationKind(kind);
	      
	      return workflow;
	  }
  }
}
