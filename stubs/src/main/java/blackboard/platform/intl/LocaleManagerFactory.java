/*
 * Stand-in of the course-management server's locale manager factory: one locale, from setting
 * "bbconfig.locale" (default en_US).
 */
package blackboard.platform.intl;

public class LocaleManagerFactory
{
  private static final LocaleManager INSTANCE = new LocaleManager()
  {
    public BbLocale getLocale()
    {
      return new BbLocale();
    }
  };

  public static LocaleManager getInstance()
  {
    return INSTANCE;
  }
}
