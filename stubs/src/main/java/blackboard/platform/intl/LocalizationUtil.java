/*
 * Stand-in of the course-management server's localization helper.
 */
package blackboard.platform.intl;

public class LocalizationUtil
{
  public static String getBundleString(String bundleName, String key)
  {
    return BundleManagerFactory.getInstance().getBundle(bundleName).getString(key);
  }

  /** The locale is accepted for the callers; the stand-in has one locale (en_US). */
  public static String getBundleString(String bundleName, String key, String locale)
  {
    return getBundleString(bundleName, key);
  }
}
