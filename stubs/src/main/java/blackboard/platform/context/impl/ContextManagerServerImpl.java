/*
 * Stand-in of the course-management server's context manager. Each thread has a stack of contexts:
 * setContext pushes, releaseContext pops. A thread that asks for its context without having set one
 * gets a context of the default virtual installation (no user, no course). Contexts of a request get
 * the course of parameter course_id and the entries of the context handlers registered under extension
 * point "blackboard.platform.contextHandler" (as attributes).
 */
package blackboard.platform.context.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.context.ContextManager;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

import javax.servlet.http.HttpServletRequest;

public class ContextManagerServerImpl implements ContextManager
{
  /** Extension point of the context handlers called when a context is set from a request. */
  public static final String CONTEXT_HANDLER_EXTENSION_POINT = "blackboard.platform.contextHandler";

  private static final ThreadLocal<Deque<Context>> CONTEXTS = new ThreadLocal<Deque<Context>>()
  {
    @Override
    protected Deque<Context> initialValue()
    {
      return new ArrayDeque<Context>();
    }
  };

  /** The context of the command-line tools: the installation, its administrator account (users row 2) as user. */
  public Context setContext(VirtualInstallation vi)
  {
    ContextImpl ctx = installationContext(vi);
    ctx.setUserId(new PkId(User.DATA_TYPE, 2));
    return push(ctx);
  }

  private static ContextImpl installationContext(VirtualInstallation vi)
  {
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    VirtualHost host = vim.getVirtualHosts(vi).isEmpty() ? vim.getDefaultVirtualHost() : vim.getVirtualHosts(vi).get(0);
    return new ContextImpl(vi, host, null);
  }

  public Context setContext(HttpServletRequest request)
  {
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    ContextImpl ctx = new ContextImpl(vim.getDefaultVirtualInstallation(), vim.getDefaultVirtualHost(), request);
    String courseId = request.getParameter("course_id");
    if (courseId != null && courseId.length() > 0)
    {
      try
      {
        ctx.setCourseId(Id.generateId(Course.DATA_TYPE, courseId));
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logDebug("Ignoring request parameter course_id=" + courseId, e);
      }
    }
    push(ctx);
    Collection<ContextHandler> handlers = ExtensionRegistryFactory.getInstance()
        .getExtensions(CONTEXT_HANDLER_EXTENSION_POINT);
    for (ContextHandler handler : handlers)
    {
      try
      {
        for (ContextEntry entry : handler.resolveKeys(request, BbPersistenceManager.getDefault()))
        {
          ctx.setAttribute(entry.getName(), entry.getValue());
        }
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Context handler " + handler.getClass().getName() + " failed", e);
      }
    }
    return ctx;
  }

  /** Sets a context from ids; Id.UNSET_ID leaves a part unset. Group and membership are not kept. */
  public Context setContext(Id vhostId, Id courseId, Id userId, Id groupId, Id membershipId)
  {
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    VirtualHost host = vim.getVirtualHost(vhostId);
    if (host == null)
    {
      host = vim.getDefaultVirtualHost();
    }
    ContextImpl ctx = new ContextImpl(vim.getDefaultVirtualInstallation(), host, null);
    ctx.setUserId(userId);
    ctx.setCourseId(courseId);
    return push(ctx);
  }

  public Context getContext()
  {
    Deque<Context> stack = CONTEXTS.get();
    if (stack.isEmpty())
    {
      push(installationContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation()));
    }
    return stack.peek();
  }

  public void releaseContext()
  {
    Deque<Context> stack = CONTEXTS.get();
    if (!stack.isEmpty())
    {
      stack.pop();
    }
  }

  /** Whether the current thread has set a context. */
  public boolean isContextSet()
  {
    return !CONTEXTS.get().isEmpty();
  }

  private Context push(Context ctx)
  {
    CONTEXTS.get().push(ctx);
    return ctx;
  }
}
