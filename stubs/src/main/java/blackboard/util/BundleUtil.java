/*
 * Stand-in of the course-management server's bundle message helpers.
 */
package blackboard.util;

import blackboard.platform.intl.BundleManagerFactory;

public class BundleUtil
{
  public static String getMessage(String bundle, String key)
  {
    return BundleManagerFactory.getInstance().getBundle(bundle).getString(key);
  }

  /** The message formatted with the arguments (MessageFormat). */
  public static String getFormattedMessage(String bundle, String key, Object[] args)
  {
    return BundleManagerFactory.getInstance().getBundle(bundle).getString(key, args);
  }
}
