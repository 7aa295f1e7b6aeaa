/*
 * Turns request parameters that name a workflow, a workflow definition (optionally with a task), a
 * property attribute definition, a portfolio and a legacy portfolio into context entries.
 * resolveKeys calls one private loader for each kind. Each loader reads its parameter, builds an
 * Id of the matching data type and loads the object. On success the loader attaches a resolver
 * component to the current context and appends an id entry and an object entry to the shared list.
 * A missing parameter, or any exception while parsing or loading, only skips that kind; the
 * entitlement and security methods add nothing of their own.
 */
package blackboard.cms.contexthandlers;

import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowManagerFactory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.resolver.AttributeDefinitionResolver;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.PortfolioResolver;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ContentSystemContextHandler
  implements ContextHandler
{

  public ContentSystemContextHandler()
  {
    super();
  }

  /**
   * WORKFLOW_ID_PARAM_NAME and the other public *_PARAM_NAME values are used twice: as the request
   * parameter that is read and as the key of the id entry added to the context; the *_OBJ values
   * key the loaded objects themselves.
   */
  public static final String WORKFLOW_ID_PARAM_NAME = "workflow_id";
  public static final String WORKFLOW_OBJ = "workflow";

  /**
   * The workflow definition is read from the generic "id" parameter, so any request carrying "id"
   * is tried as a workflow definition key; a value that fails to parse or load is only logged.
   */
  public static final String WORKFLOW_DEF_ID_PARAM_NAME = "id";
  public static final String WORKFLOW_DEF_OBJ = "workflow_definition";

  /**
   * Only read from the request to choose the task-aware resolver; it never becomes a context
   * entry.
   */
  private static final String WORKFLOW_DEF_TASK_ID_PARAM_NAME = "taskIdStr";

  public static final String ATRIBUTE_ID_PARAM_NAME = "attributeDefId";
  public static final String ATTRIBUTE_DEFINITION_OBJ = "attributeDefinition";

  public static final String PORTFOLIO_ID_PARAM_NAME = "portfolio_id";
  public static final String PORTFOLIO_OBJ = "portfolio";

  public static final String LEGACY_PORTFOLIO_ID_PARAM_NAME = "legacyPortfolio_id";
  public static final String LEGACY_PORTFOLIO_OBJ = "legacyPortfolio";

  /**
   * Loads the workflow, workflow definition, attribute definition and portfolios named by the request
   * parameters, attaches their resolvers and returns the matching context entries.
   */
  @Override
	public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm)
  {
	  // The loaders run in a fixed order and append to this one list, each adding an id entry and
	  // then an object entry, so the list ends with between 0 and 10 entries; resolvers are
	  // attached to the context in the same order.
	  List<ContextEntry> ceList = new ArrayList<ContextEntry>();

	  // Only the workflow loader uses bpm to build its Id; the other loaders call Id.generateId
	  // directly.
	  loadWorkflow(request, bpm, ceList);

	  loadWorkflowDefinitions(request, ceList);

	  loadAttributeDefinitions(request, ceList);

	  loadPortfolio(request, ceList);

      loadLegacyPortfolio(request, ceList);

	  return ceList;
  }

  private void loadWorkflow(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList)
  {
    String workflowPkStr = UrlUtil.getRequestParameter(request, WORKFLOW_ID_PARAM_NAME);

	  Workflow workflowInContext = null;

    // An absent or empty parameter skips loading entirely, so nothing is attached or added for
    // workflows.
    if (StringUtil.notEmpty(workflowPkStr)) {
        Id workflowId = Id.UNSET_ID;
        // A parse or load exception is caught and logged at info level, leaving workflowInContext
        // null so this kind is silently omitted.
        try
        {
          workflowId = bpm.generateId(Workflow.DATA_TYPE, workflowPkStr);

          workflowInContext = WorkflowManagerFactory.getInstance().get(workflowId);
        }
        catch (Exception e)
        {
          // ignore.
          LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + workflowPkStr, e);
        }
	  }

	  if (null != workflowInContext) {
	      // The single-argument constructor accepts this Workflow as a WorkflowDefinition, so the
	      // resolver answers from the loaded object without a second lookup.
	      WorkflowDefinitionResolver resolver = new WorkflowDefinitionResolver(workflowInContext);
	      Resolver.attachResolverToContext(resolver);

        // The id entry holds the loaded object's Id, not the raw request string.
        ceList.add(new ContextEntry(WORKFLOW_ID_PARAM_NAME, workflowInContext.getId()));
        ceList.add(new ContextEntry(WORKFLOW_OBJ, workflowInContext));
	  }
  }

  private void loadWorkflowDefinitions(HttpServletRequest request, List<ContextEntry> ceList)
  {
      String workflowDefPkStr = UrlUtil.getRequestParameter(request, WORKFLOW_DEF_ID_PARAM_NAME);
      String taskIdStr = UrlUtil.getRequestParameter(request, WORKFLOW_DEF_TASK_ID_PARAM_NAME);

      WorkflowDefinition workflowDefInContext = null;
	  // Stays UNSET unless a task id parses; this decides which resolver constructor is used
	  // below.
	  Id taskId = Id.UNSET_ID;

      if (StringUtil.notEmpty(workflowDefPkStr))
      {
          Id workflowId = Id.UNSET_ID;
          try
          {
              workflowId = Id.generateId(WorkflowDefinition.DATA_TYPE, workflowDefPkStr);
              workflowDefInContext = WorkflowDefinitionManagerFactory.getInstance().find(workflowId);

			  // The task id is parsed after the definition lookup, so if this parse throws, the
			  // found definition is kept and taskId stays UNSET; for example, a good id with a bad
			  // taskIdStr gives the single-argument resolver with no task.
			  if (StringUtil.notEmpty(taskIdStr))
			  {
				  taskId = Id.generateId(WorkflowTask.DATA_TYPE, taskIdStr);
			  }
          }
          catch (Exception e)
          {
              // ignore.
              LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + workflowDefPkStr, e);

          }
      }

      if (null != workflowDefInContext)
      {
	  	  WorkflowDefinitionResolver resolver;
		  // With a valid task id, the Id-based constructor is used, which fetches the definition
		  // again according to its id's data type and loads the task; otherwise the already-loaded
		  // definition is wrapped without a task.
		  if (Id.isValid(taskId))
		  {
	          resolver = new WorkflowDefinitionResolver(workflowDefInContext.getId(), taskId);
		  }
		  else
		  {
			  resolver = new WorkflowDefinitionResolver(workflowDefInContext);
		  }

	      Resolver.attachResolverToContext(resolver);

          ceList.add(new ContextEntry(WORKFLOW_DEF_ID_PARAM_NAME, workflowDefInContext.getId()));
          ceList.add(new ContextEntry(WORKFLOW_DEF_OBJ, workflowDefInContext));
      }
  }

  private void loadAttributeDefinitions(HttpServletRequest request, List<ContextEntry> ceList)
  {
      String attributePkStr = UrlUtil.getRequestParameter(request, ATRIBUTE_ID_PARAM_NAME);

	  PropertyAttributeDefinition attributeInContext = null;

      if (StringUtil.notEmpty(attributePkStr)) {
          try
          {
      		// The loader is obtained through its Default accessor and cast before loading by an Id
      		// of BasePropertyDefinition's data type.
      		AttributeDefinitionDbLoader loader = (AttributeDefinitionDbLoader)AttributeDefinitionDbLoader.Default.getInstance();
      		attributeInContext = loader.loadById(Id.generateId(BasePropertyDefinition.DATA_TYPE, attributePkStr));
          }
          catch (Exception e)
          {
              // ignore.
            LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + attributePkStr, e);
          }
	  }

	  if (null != attributeInContext) {
	      AttributeDefinitionResolver adResolver = new AttributeDefinitionResolver(attributeInContext);
	      Resolver.attachResolverToContext(adResolver);

	      // The id is read through BasePropertyDefinition, so the loaded definition must be of
	      // that class; this cast sits outside the try block.
	      ceList.add(new ContextEntry(ATRIBUTE_ID_PARAM_NAME, ((BasePropertyDefinition)attributeInContext).getId()));
      	  ceList.add(new ContextEntry(ATTRIBUTE_DEFINITION_OBJ, attributeInContext));
	  }

  }

  private void loadPortfolio(HttpServletRequest request, List<ContextEntry> ceList)
  {
      String portfolioPkStr = UrlUtil.getRequestParameter(request, PORTFOLIO_ID_PARAM_NAME);

      Portfolio portfolioInContext = null;

      if (StringUtil.notEmpty(portfolioPkStr)) {
          try
          {
        	  // Uses the platform portfolio manager and Portfolio type; the legacy kind below uses
        	  // the cms PortfolioManager, its own Portfolio class and a separate parameter.
        	  portfolioInContext = PortfolioManagerFactory.getInstance().getPortfolio(Id.generateId(Portfolio.DATA_TYPE, portfolioPkStr));
          }
          catch (Exception e)
          {
              // ignore.
            LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + portfolioPkStr, e);
          }
	  }

	  if (null != portfolioInContext) {

		  // PortfolioResolver comes from the util resolver package, while the legacy kind uses
		  // LegacyPortfolioResolver from this package.
		  PortfolioResolver portfolioResolver = new PortfolioResolver(portfolioInContext);

	      Resolver.attachResolverToContext(portfolioResolver);

	      ceList.add(new ContextEntry(PORTFOLIO_ID_PARAM_NAME, portfolioInContext.getId()));
      	  ceList.add(new ContextEntry(PORTFOLIO_OBJ, portfolioInContext));
	  }

  }

  private void loadLegacyPortfolio(final HttpServletRequest request, final List<ContextEntry> ceList)
  {
      final String legacyPortfolioPkStr = UrlUtil.getRequestParameter(request, LEGACY_PORTFOLIO_ID_PARAM_NAME);

      blackboard.cms.portfolio.Portfolio portfolioInContext = null;

      // Follows the same pattern as loadPortfolio but is keyed by legacyPortfolio_id; both kinds
      // may appear in one request, and each adds its own two entries.
      if (StringUtil.notEmpty(legacyPortfolioPkStr)) {
          try
          {
              final Id portfolioId = Id.generateId(blackboard.cms.portfolio.Portfolio.DATA_TYPE, legacyPortfolioPkStr);
              portfolioInContext = PortfolioManager.loadById(portfolioId);
          }
          catch (Exception e)
          {
              // ignore.
              LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + legacyPortfolioPkStr, e);
          }
      }

      if (null != portfolioInContext) {

          LegacyPortfolioResolver portfolioResolver = new LegacyPortfolioResolver(portfolioInContext);

          Resolver.attachResolverToContext(portfolioResolver);

          ceList.add(new ContextEntry(LEGACY_PORTFOLIO_ID_PARAM_NAME, portfolioInContext.getId()));
          ceList.add(new ContextEntry(LEGACY_PORTFOLIO_OBJ, portfolioInContext));
      }

  }


  /**
   * Returns an empty list of entitlements.
   */
  @Override
	public Entitlements getEffectiveEntitlements(Context ctx) {

    // A fresh, empty EntitlementList, so this handler grants no entitlements by itself.
    EntitlementList entitlements = new EntitlementList();

		return entitlements;
  }

  @Override
	public List<SecurityContext> getSecurityContexts(Context ctx) {

		// Returns a new empty list on each call, so no security contexts are contributed.
		return new ArrayList<SecurityContext>();
  }

  @Override
	public Entitlements getRestrictedEntitlements(Context ctx) {

		// Returns null rather than an empty set, so callers must handle a null result.
		return null;
  }

}
