/*
 * Stand-in of the course-management server's locale manager.
 */
package blackboard.platform.intl;

public interface LocaleManager
{
  BbLocale getLocale();
}
