/*
 * Stand-in of the course-management server's context handler: resolves context entries from a request
 * and names the entitlements of a context.
 */
package blackboard.platform.context;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ContextHandler
{
  List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm);

  Entitlements getEffectiveEntitlements(Context ctx);

  List<SecurityContext> getSecurityContexts(Context ctx);

  Entitlements getRestrictedEntitlements(Context ctx);
}
