/*
 * Stand-in of the course-management server's message bundle: the keys of one class-path resource
 * <name>.properties (UTF-8). A missing key returns the key itself.
 */
package blackboard.platform.intl;

import java.text.MessageFormat;
import java.util.Properties;

public class BbResourceBundle
{
  private final Properties _messages;

  public BbResourceBundle(Properties messages)
  {
    _messages = messages;
  }

  public BbLocale getLocale()
  {
    return new BbLocale();
  }

  /** The message of the key, formatted with MessageFormat when arguments are given; the key when missing. */
  public String getString(String key, Object... args)
  {
    String message = _messages.getProperty(key);
    if (message == null)
    {
      return key;
    }
    if (args == null || args.length == 0)
    {
      return message;
    }
    return new MessageFormat(message, BbLocale.DEFAULT_LOCALE).format(args);
  }
}
