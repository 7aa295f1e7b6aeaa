/*
 * Stand-in of the course-management server's string helpers.
 */
package blackboard.util;

import java.util.Collection;

public class StringUtil
{
  /** True for null and for text of white space only. */
  public static boolean isEmpty(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  public static boolean notEmpty(String s)
  {
    return !isEmpty(s);
  }

  public static boolean isEqual(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean isEqualIgnoreCase(String a, String b)
  {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** The text of the value, or the default when the value is null or empty. */
  public static String valueOf(Object value, String defaultValue)
  {
    String s = value == null ? null : value.toString();
    return s == null || s.length() == 0 ? defaultValue : s;
  }

  /** Replaces every occurrence of target (literally); null text stays null. */
  public static String replace(String text, String target, String replacement)
  {
    if (text == null || target == null || target.length() == 0)
    {
      return text;
    }
    return text.replace(target, replacement == null ? "" : replacement);
  }

  /** Replaces every occurrence of target in the buffer itself. */
  public static void replace(StringBuilder text, String target, String replacement)
  {
    if (text == null || target == null || target.length() == 0)
    {
      return;
    }
    String r = replacement == null ? "" : replacement;
    for (int i = text.indexOf(target); i >= 0; i = text.indexOf(target, i + r.length()))
    {
      text.replace(i, i + target.length(), r);
    }
  }

  public static String truncate(String text, int maxLength)
  {
    return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
  }

  public static String join(Collection<?> parts, String separator)
  {
    StringBuilder sb = new StringBuilder();
    for (Object part : parts)
    {
      if (sb.length() > 0)
      {
        sb.append(separator);
      }
      sb.append(part);
    }
    return sb.toString();
  }
}
