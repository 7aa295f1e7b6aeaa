/*
 * Stand-in of the course-management server's factory of LMS integration providers. The stand-in host
 * ships no provider for any integration type, so no integration has a content-system provider.
 */
package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.provider.ContentSystemProvider;

public class LmsProviderFactory
{
  public static ContentSystemProvider getContentSystemProvider(Id integrationId)
  {
    return null;
  }
}
