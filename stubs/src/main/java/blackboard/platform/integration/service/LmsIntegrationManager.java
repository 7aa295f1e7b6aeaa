/*
 * Stand-in of the course-management server's manager of LMS integrations.
 */
package blackboard.platform.integration.service;

import blackboard.platform.integration.LmsIntegration;

import java.util.List;

public interface LmsIntegrationManager
{
  List<LmsIntegration> getAllIntegrations();
}
