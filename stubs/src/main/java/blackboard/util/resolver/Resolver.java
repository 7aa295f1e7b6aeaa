/*
 * Stand-in of the course-management server's resolver registry of the current context: resolver
 * components attached to the context take part in every resolution done in it.
 */
package blackboard.util.resolver;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class Resolver
{
  private static final String CONTEXT_ATTRIBUTE = "blackboard.util.resolver.Resolver.components";

  public static void attachResolverToContext(ResolverComponent component)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    List<ResolverComponent> list = new ArrayList<ResolverComponent>(getAttachedResolvers());
    list.add(component);
    ctx.setAttribute(CONTEXT_ATTRIBUTE, list);
  }

  /** The components attached to the current context, in attachment order. */
  @SuppressWarnings("unchecked")
  public static List<ResolverComponent> getAttachedResolvers()
  {
    Object list = ContextManagerFactory.getInstance().getContext().getAttribute(CONTEXT_ATTRIBUTE);
    return list == null ? new ArrayList<ResolverComponent>() : (List<ResolverComponent>) list;
  }
}
