/*
 * Stand-in of the course-management server's licence manager factory. The stand-in holds no licence:
 * every component is "not licensed"; no key, setting or system property changes that.
 */
package blackboard.platform;

public final class LicenseManagerFactory
{
  private static final LicenseManager INSTANCE = new LicenseManager()
  {
    public boolean isLicensed(LicenseComponent component)
    {
      // Always false here, while the server answers from its installed licence.
      return false;
    }
  };

  public static LicenseManager getInstance()
  {
    return INSTANCE;
  }
}
