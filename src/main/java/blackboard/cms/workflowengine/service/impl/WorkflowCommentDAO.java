/*
 * Loads WorkflowComment records through named external queries rather than generated SQL. Each
 * loader builds its query with prepareExternalQuery and binds its own parameter.
 * ListQueryRowHandler then turns each row into a comment whose user name is filled from the
 * display-name columns of the same row.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class WorkflowCommentDAO extends SimpleDAO<WorkflowComment>
{
  public WorkflowCommentDAO()
  {
    super(WorkflowComment.class, "WorkflowComment");
  }
  
  @Override
  public WorkflowComment loadById(Id commentId)
  {
    // The byId query takes its parameter as id, while byTaskId below takes task_id.
    ExternalSelectQuery query = prepareExternalQuery("byId");
    query.setValue("id", commentId);
    
    getDAOSupport().execute(query);
    return (WorkflowComment)query.getResult();
  }
  
  public List<WorkflowComment> loadByTaskId(Id taskId)
  {
    ExternalSelectQuery query = prepareExternalQuery("byTaskId");
    query.setValue("task_id", taskId);
    
    return getDAOSupport().loadList(query);
  }
  
  public List<WorkflowComment> loadAll()
  {
    ExternalSelectQuery query = prepareExternalQuery("all");
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Query names are prefixed, so byTaskId resolves to workflow/workflow/load.comments.byTaskId; a
   * fresh query and handler are built on each call.
   */
  private static ExternalSelectQuery prepareExternalQuery(String queryName)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.comments." + queryName);
    query.addMap(AnnotationMappingFactory.getMap(WorkflowComment.class));
    query.setRowHandler(new ListQueryRowHandler());
    return query;
  }
  
  private static class ListQueryRowHandler
    implements RowHandler
  {
    public Object processRow(SelectQuery query, ResultSet rst)
      throws SQLException, PersistenceException
    {
      // The unmarshaller fills the mapped comment fields, and the user name is then set from the
      // same row.
      DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
      WorkflowComment comment = (WorkflowComment)um.unmarshall();
      String displayName = CommonWorkflowOperations.displayNameFromResultSet(rst);
      comment.setUserName(displayName);
      return comment;
    }
  }
}
