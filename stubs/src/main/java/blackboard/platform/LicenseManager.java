/*
 * Stand-in of the course-management server's licence manager.
 */
package blackboard.platform;

public interface LicenseManager
{
  boolean isLicensed(LicenseComponent component);
}
