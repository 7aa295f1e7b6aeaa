/*
 * Stand-in of the course-management server's listener of configuration changes (extension point
 * "blackboard.platform.configEventListener").
 */
package blackboard.platform.integration.service;

import blackboard.persist.PersistenceException;

public interface ConfigEventListener
{
  void contentSystemSettingsChanged() throws PersistenceException;
}
