/*
 * Stand-in of the course-management server's locale: formats names, dates and times. The locale is
 * setting "bbconfig.locale" (default en_US).
 */
package blackboard.platform.intl;

import blackboard.data.user.User;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.text.DateFormat;
import java.util.Locale;

public class BbLocale
{
  static final Locale DEFAULT_LOCALE = Locale.US;

  /** Name styles: SHORT is "Given Family", LONG adds title, middle name and suffix. */
  public enum Name
  {
    SHORT, LONG
  }

  public enum Date
  {
    MEDIUM(DateFormat.MEDIUM), LONG(DateFormat.LONG);

    private final int _style;

    Date(int style)
    {
      _style = style;
    }
  }

  public enum Time
  {
    SHORT(DateFormat.SHORT), MEDIUM(DateFormat.MEDIUM);

    private final int _style;

    Time(int style)
    {
      _style = style;
    }
  }

  private final Locale _locale;

  public BbLocale()
  {
    String name = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.locale", "en_US");
    String[] parts = name.split("_");
    _locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
  }

  public Locale getLocaleObject()
  {
    return _locale;
  }

  public String formatName(User user, Name style)
  {
    if (user == null)
    {
      return "";
    }
    return formatName(user.getGivenName(), null, user.getFamilyName(), null, null, null, style);
  }

  public String formatName(String given, String middle, String family, String title, String other, String suffix,
                           Name style)
  {
    StringBuilder sb = new StringBuilder();
    if (style == Name.LONG)
    {
      append(sb, title);
      append(sb, given);
      append(sb, middle);
      append(sb, family);
      append(sb, suffix);
    }
    else
    {
      append(sb, given);
      append(sb, family);
    }
    return sb.toString();
  }

  public String formatDateTime(java.util.Date date)
  {
    return formatDateTime(date, Date.MEDIUM, Time.SHORT);
  }

  public String formatDateTime(java.util.Date date, Date dateStyle, Time timeStyle)
  {
    return DateFormat.getDateTimeInstance(dateStyle._style, timeStyle._style, _locale).format(date);
  }

  private static void append(StringBuilder sb, String part)
  {
    if (part != null && part.trim().length() > 0)
    {
      if (sb.length() > 0)
      {
        sb.append(' ');
      }
      sb.append(part.trim());
    }
  }
}
