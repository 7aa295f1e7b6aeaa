/*
 * Checks that the content system context handlers turn request parameters into context attributes
 * that the string resolver can then read. The test creates a workflow, a legacy portfolio, a new
 * portfolio row, a workflow definition with a task, and a custom attribute definition. It then
 * sets the context of three fake requests. Each request is entered through enter and released in
 * finally, so the next one starts with no context.
 */
package blackboard.cms.contexthandlers;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.metadata.MetadataAttributeUtil;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManager;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowTaskManagerFactory;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.util.resolver.StringResolverUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** The server asks the registered context handlers for the objects a request names, when it sets the request's context. */
public class ContentSystemContextHandlerTest
{
  @Test
  public void requestParametersPutWorkflowsPortfoliosAndAttributeDefinitionsInTheContext() throws Exception
  {
    User owner = TestHostData.user("ctxhandler", "NONE");
    String name = TestHostData.unique("Plan");
    Portfolio legacy = new Portfolio();
    legacy.setOwnerId(owner.getId());
    legacy.setTitle("Old " + name);
    PortfolioManager.save(legacy);
    // The new portfolio is inserted straight into prtfl with no object, so its id is read back
    // later by title.
    TestHost.sql("insert into prtfl (pk1, users_pk1, title) select prtfl_seq.nextval, pk1, 'New " + name
                 + "' from users where user_id = '" + owner.getUserName() + "'");
    PropertyAttributeDefinition attribute = MetadataAttributeUtil.createCustomDefinition(
        name.toLowerCase(), "Level " + name, User.DATA_TYPE, PropertyAttributeDefinition.ValueType.ShortString, "", false,
        false, true);

    // The workflow objects are saved while the owner's context is entered, and leave runs in
    // finally so that no context is left before enter is called below.
    TestHostData.enter(owner, null);
    WorkflowDefinition def = new WorkflowDefinition();
    WorkflowTaskFull task = new WorkflowTaskFull();
    Workflow wf;
    try
    {
      WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
      def.setTitle("Review " + name);
      def.setOwnerId(owner.getId());
      def.setSharingKind(WorkflowDefinition.SharingKind.NO_SHARING);
      defs.save(def);
      WorkflowStage stage = new WorkflowStage();
      stage.setTitle("Reading");
      defs.saveStage(def.getId(), stage);
      task.setTitle("Read it");
      task.setWorkFlowStageId(stage.getId());
      task.setApprovalKind(WorkflowTask.ApprovalKind.ALL_APPROVE);
      WorkflowTaskManagerFactory.getInstance().saveTask(task, Collections.singletonList(owner.getId()), null, null, null);
      // The workflow is instantiated from the definition as read back with find, not from the
      // object that was just saved.
      wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.NONE, null,
                                    false, null);
    }
    finally
    {
      TestHostData.leave();
    }

    String newPortfolio = portfolioId("New " + name);
    Context ctx = enter("workflow_id", wf.getId().toExternalString(), "legacyPortfolio_id",
                        legacy.getId().toExternalString(), "portfolio_id", newPortfolio);
    try
    {
      // workflow and portfolio hold the loaded objects, while legacyPortfolio_id holds just the
      // id.
      assertEquals(wf.getId() + "|" + legacy.getId() + "|" + newPortfolio,
                   ((Workflow) ctx.getAttribute("workflow")).getId() + "|" + ctx.getAttribute("legacyPortfolio_id") + "|"
                   + ((blackboard.platform.portfolio.Portfolio) ctx.getAttribute("portfolio")).getId());
      assertEquals("Review " + name + "|" + legacy.getId() + "|New " + name,
                   StringResolverUtil.getResolvedHref("@X@workflow.name@X@|@X@legacyPortfolio.id@X@|@X@portfolio.title@X@"));
    }
    finally
    {
      ContextManagerFactory.getInstance().releaseContext();
    }

    // A second request uses the other parameter names: id for the workflow definition, taskIdStr
    // for the task and attributeDefId for the attribute definition.
    ctx = enter("id", def.getId().toExternalString(), "taskIdStr", task.getId().toExternalString(), "attributeDefId",
                ((blackboard.persist.metadata.impl.BasePropertyDefinition) attribute).getId().toExternalString());
    try
    {
      assertEquals("Review " + name + "|Read it|Level " + name, StringResolverUtil.getResolvedHref(
          "@X@workflow_definition.name@X@|@X@workflow_task.task_name@X@|@X@attribute_definition.label@X@"));
    }
    finally
    {
      ContextManagerFactory.getInstance().releaseContext();
    }

    // ids that name nothing put nothing in the context
    ctx = enter("workflow_id", "_999999999_1", "id", "abc", "legacyPortfolio_id", "_999999999_1", "portfolio_id", "x",
                "attributeDefId", "_999999999_1");
    try
    {
      // Well-formed ids of rows that do not exist, and values that are not ids at all ("abc",
      // "x"), both leave the attribute map empty.
      assertEquals(Collections.emptyMap(), ctx.getAttributes());
    }
    finally
    {
      ContextManagerFactory.getInstance().releaseContext();
    }
  }

  private static String portfolioId(String title) throws Exception
  {
    java.sql.Connection con = blackboard.db.ConnectionManager.getDefaultConnection();
    try
    {
      // The title is unique because of TestHostData.unique, so the first row is the portfolio that
      // was inserted above.
      java.sql.ResultSet rs = con.createStatement().executeQuery("select pk1 from prtfl where title = '" + title + "'");
      rs.next();
      // The pk1 becomes an Id of the platform Portfolio type, which is the form that the
      // portfolio_id parameter carries.
      return Id.generateId(blackboard.platform.portfolio.Portfolio.DATA_TYPE, rs.getLong(1)).toExternalString();
    }
    finally
    {
      blackboard.db.ConnectionManager.releaseDefaultConnection(con);
    }
  }

  /** Sets the context of a request with the parameters (name, value, ...), as the server does for each request. */
  private static Context enter(String... parameters)
  {
    final Map<String, String> values = new HashMap<String, String>();
    // The arguments are read as name, value pairs, so an odd count fails on parameters[i + 1].
    for (int i = 0; i < parameters.length; i += 2)
    {
      values.put(parameters[i], parameters[i + 1]);
    }
    // The proxy answers getParameter from the map and returns null for any other method, so the
    // handlers are given parameters and nothing else.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
        HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
        {
          public Object invoke(Object proxy, Method method, Object[] args)
          {
            return method.getName().equals("getParameter") ? values.get(args[0]) : null;
          }
        });
    // setContext(request) is called on the server implementation, and every caller must release
    // the context afterwards.
    return ((ContextManagerServerImpl) ContextManagerFactory.getInstance()).setContext(request);
  }
}
