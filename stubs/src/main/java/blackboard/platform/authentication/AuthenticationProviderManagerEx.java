/*
 * Stand-in of the course-management server's authentication provider manager: whether the legacy
 * (HTTP module) log-in is used is setting "bbconfig.auth.legacy" (true/false, default false).
 */
package blackboard.platform.authentication;

import blackboard.platform.config.ConfigurationServiceFactory;

public class AuthenticationProviderManagerEx
{
  public static class Factory
  {
    private static final AuthenticationProviderManagerEx INSTANCE = new AuthenticationProviderManagerEx();

    public static AuthenticationProviderManagerEx getInstance()
    {
      return INSTANCE;
    }
  }

  public boolean isUsingLegacyAuth()
  {
    return Boolean.parseBoolean(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.auth.legacy", "false"));
  }
}
