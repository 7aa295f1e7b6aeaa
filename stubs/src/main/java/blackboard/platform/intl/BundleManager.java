/*
 * Stand-in of the course-management server's bundle manager.
 */
package blackboard.platform.intl;

public interface BundleManager
{
  /** The bundle of class-path resource <name>.properties (an empty bundle when there is none). */
  BbResourceBundle getBundle(String name);
}
