/*
 * Stand-in of the course-management server's licensed components. The stand-in holds no licence:
 * isAvailable() always answers false, whatever the settings.
 */
package blackboard.platform;

public enum LicenseComponent
{
  ENTERPRISE_CONTENT_SYSTEM;

  public boolean isAvailable()
  {
    return LicenseManagerFactory.getInstance().isLicensed(this);
  }
}
