/*
 * Stand-in for the course-management server's configuration service. The settings come from one
 * properties file (see ConfigurationServiceFactory).
 */
package blackboard.platform.config;

import java.io.File;
import java.util.Properties;

public interface ConfigurationService
{
  String getBbProperty(String key);

  String getBbProperty(String key, String defaultValue);

  Properties getBbProperties();

  File getBlackboardDir();
}
