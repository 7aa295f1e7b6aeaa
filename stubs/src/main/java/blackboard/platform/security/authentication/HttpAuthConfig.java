/*
 * Stand-in of the course-management server's authentication configuration: the installed type is
 * setting "bbconfig.auth.type" (default rdbms, the only module of the stand-in).
 */
package blackboard.platform.security.authentication;

import blackboard.platform.config.ConfigurationServiceFactory;

public class HttpAuthConfig
{
  public static String getInstalledAuthType()
  {
    return ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.auth.type", RdbmsAuthModule.AUTH_TYPE);
  }

  /** The module of the type, or null for an unknown type. */
  public static HttpAuthModule getModule(String authType)
  {
    return RdbmsAuthModule.AUTH_TYPE.equals(authType) ? new RdbmsAuthModule() : null;
  }
}
