package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowDefinitionFilter;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.external.StringWrapper;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * WorkflowDefinitionDAO class is the DAO to encapsulate the data persist operation.
 */
public class WorkflowDefinitionDAO extends SimpleDAO<WorkflowDefinition>
{

	/**
	 * Default constructor
	 */
	public WorkflowDefinitionDAO()
	{
		super(WorkflowDefinition.class, "WorkflowDefinition");
	}

	/**
	 * Loads the workflow definition by Id
	 *
	 * @param workflowId Workflow identifier.
	 *
	 * @return Workflow Definition object.
	 *
	 * @throws blackboard.persist.PersistenceRuntimeException if persist errors occur.
	 */
	@Override
	public WorkflowDefinition loadById(Id workflowId) throws PersistenceRuntimeException
	{
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition");
		query.addMap(AnnotationMappingFactory.getMap(WorkflowDefinition.class));
		
		query.setValue("id", workflowId);
		query.setRowHandler(new ListQueryRowHandler());

		getDAOSupport().execute(query);

		// This uses the same row handler as the list loads, so the result also carries stage count
		// and owner name.
		return (WorkflowDefinition) query.getResult();
	}


	/**
	 * Loads the list of workflow definitions
	 *
	 * @return List of WorkflowDefinition objects with stage count.
	 * @throws blackboard.persist.PersistenceRuntimeException
	 *          if any persistence runtime exception occurs
	 */
	public List<WorkflowDefinition> loadAll() throws PersistenceRuntimeException
	{
		try
		{
			ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinitions");
		
			query.addMap(AnnotationMappingFactory.getMap(WorkflowDefinition.class));
			query.setRowHandler(new ListQueryRowHandler());
	
			return getDAOSupport().loadList(query);
		}
		catch(Exception e)
		{
			// Any failure, checked or unchecked, is rethrown as PersistenceRuntimeException,
			// whereas loadFilteredResults lets its exceptions pass unwrapped.
			throw new PersistenceRuntimeException(e);
		}
	}


	
	/**
	 * Loads the list of workflow definitions accessible by User. 
	 *
	 * @param userId user Id
	 * @return List of accessible workflow definitions
	 */
	public List<WorkflowDefinition> loadAllAccessible(Id userId)
	{	
		try
		{
			ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition.baseLoadAccessible");  
			query.addMap(AnnotationMappingFactory.getMap(WorkflowDefinition.class));
			query.setValue("userId", userId);
			query.setRowHandler(new ListQueryRowHandler());
			return getDAOSupport().loadList(query);
		}
		catch(Exception e)
		{
			throw new PersistenceRuntimeException(e);
		}
	}

	
	/**
	* Loads the list of owned accessible workflow definitions.
     *
     * @param userId user Id
     *
     * @return List of owned accessible workflow definitions.
     */
	public List<WorkflowDefinition> loadOwnedAccessible(Id userId)
	{	
		try
		{
			ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition.baseLoadOwnedAccessible");  
			query.addMap(AnnotationMappingFactory.getMap(WorkflowDefinition.class));
			query.setValue("userId", userId);
			query.setRowHandler(new ListQueryRowHandler());
			return getDAOSupport().loadList(query);
		}
		catch(Exception e)
		{
			throw new PersistenceRuntimeException(e);
		}
	}

	/**
    * Loads the list of shared accessible workflow definitions.
     *
     * @param userId user Id
     *
     * @return List of shared workflow definitions by user.
    */
	 public List<WorkflowDefinition> loadSharedAccessible(Id userId)
	{	
		try
		{
			ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition.baseLoadSharedAccessible");  
			query.addMap(AnnotationMappingFactory.getMap(WorkflowDefinition.class));
			query.setValue("userId", userId);
			query.setRowHandler(new ListQueryRowHandler());
			return getDAOSupport().loadList(query);
	
		}
		catch(Exception e)
		{
			throw new PersistenceRuntimeException(e);
		}
	}

	/**
	* Loads the filtered query results.
	*
	* @param displayType Display Type. can be , "all", "owned" or "shared"
	* @param userId User Id
	* @param search user applied search filter
	* @return List of Workflow Definitions
	*/
	public List<WorkflowDefinition> loadFilteredResults(String displayType,  Id userId,  WorkflowDefinitionFilter search)
	{
		ExternalSelectQuery query = null;
		
		// displayType must not be null, since equalsIgnoreCase is called on it; matching ignores
		// case, so "ALL" or "Owned" are accepted too.
		if (displayType.equalsIgnoreCase("all"))
			query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition.baseLoadAccessible");
		else if (displayType.equalsIgnoreCase("owned"))
			query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition.baseLoadOwnedAccessible");
		else if (displayType.equalsIgnoreCase("shared"))
			query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.workflowdefinition.baseLoadSharedAccessible");

		// Any other display type fails here with a plain RuntimeException, before the map, user id
		// or search filter is applied.
		if (null == query)
			throw new RuntimeException("Invalid display type: " + displayType);

		query.addMap(AnnotationMappingFactory.getMap(WorkflowDefinition.class));

		query.setValue("userId", userId); 
		query.setRowHandler(new ListQueryRowHandler());
			
		// A null filter returns everything the chosen base query returns, with no search variables
		// set.
		if (null != search)
		{	
			// Only these three keys pick a column; any other key sets no column variable, and a
			// null key throws NullPointerException from the switch.
			switch (search.getSearchKey())
			{
				case WorkflowDefinitionName:
					query.setVariable("workflowName", true);
					break;
				
				case Description:
					query.setVariable("workflowDescription", true);
					break;
				
				case OwnerName:
					query.setVariable("ownerName", true);
					break;
			}
			
			String searchStr = search.getSearchString();

			// The operator picks the pattern. For "abc", Contains and NotContains bind "%abc%",
			// StartsWith binds "abc%", and Equals and NotEquals bind "abc" as is. Any other
			// operator binds no searchStr at all.
			if (search.getSearchOperator().equals(SearchOperator.Contains))
			{   
				query.setVariable("contains", true);
				query.setValue("searchStr", new StringWrapper("%" + searchStr + "%", true));
			}
			else if (search.getSearchOperator().equals(SearchOperator.NotContains))
			{
				query.setVariable("notContains", true);
				query.setValue("searchStr", new StringWrapper("%" + searchStr + "%", true));
			}
			else if (search.getSearchOperator().equals(SearchOperator.StartsWith))
			{
				query.setVariable("startsWith", true);
				query.setValue("searchStr", new StringWrapper(searchStr + "%", true));
			}			
			else if (search.getSearchOperator().equals(SearchOperator.Equals))
			{
				query.setVariable("equals", true);
				query.setValue("searchStr", new StringWrapper(searchStr, true));
			}
			else if (search.getSearchOperator().equals(SearchOperator.NotEquals))
			{
				query.setVariable("notEquals", true);
				query.setValue("searchStr", new StringWrapper(searchStr, true));
			}
		}
	
	
		return getDAOSupport().loadList(query);
	}

	/**
	 * Marks the object as a definition and persists it.
	 *
	 * @param workflowDefinition WorkflowDefinition object
	 */
	@Override
	public void persist(WorkflowDefinition workflowDefinition)
	{
		// The definition flag is forced to true on every save through this DAO, whatever the
		// caller set.
		workflowDefinition.setDefinition(true);
		super.persist(workflowDefinition);
	}

	// Custom handler for retrieving a list of WorkflowDefinitions with a stage count
	private static class ListQueryRowHandler implements RowHandler
    {
       public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
       {
           // The cast holds only for ExternalSelectQuery, and the unmarshaller comes from the map
           // added with addMap, so every query using this handler adds the WorkflowDefinition map
           // before it runs.
           DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();

           WorkflowDefinition workflow = (WorkflowDefinition)um.unmarshall();

           // Stage count and owner name are read from the same row beyond the mapped columns; 0 is
           // the fallback passed for stage_count.
           workflow.setStageCount(DbUtil.getInteger(rst, "stage_count", 0));
		   workflow.setOwnerName(CommonWorkflowOperations.displayNameFromResultSet(rst));

           return workflow;
       }
    }
}
