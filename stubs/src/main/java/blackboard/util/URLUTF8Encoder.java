/*
 * Stand-in of the course-management server's UTF-8 URL encoder.
 */
package blackboard.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class URLUTF8Encoder
{
  public enum Option
  {
    /** Encode a space as %20 instead of '+'. */
    ALTERNATE_SPACE,
    /** Leave '/' as it is. */
    SKIP_SLASH
  }

  private static final String UNRESERVED = "-_.!~*'()";

  /** Percent-encodes the UTF-8 bytes of everything but letters, digits and - _ . ! ~ * ' ( ). */
  public static String encode(String text, Option... options)
  {
    if (text == null)
    {
      return null;
    }
    List<Option> opts = Arrays.asList(options);
    StringBuilder sb = new StringBuilder();
    for (byte b : text.getBytes(StandardCharsets.UTF_8))
    {
      char c = (char) (b & 0xff);
      if (c < 128 && (Character.isLetterOrDigit(c) || UNRESERVED.indexOf(c) >= 0))
      {
        sb.append(c);
      }
      else if (c == ' ')
      {
        sb.append(opts.contains(Option.ALTERNATE_SPACE) ? "%20" : "+");
      }
      else if (c == '/' && opts.contains(Option.SKIP_SLASH))
      {
        sb.append(c);
      }
      else
      {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  public static String decode(String text)
  {
    return UrlUtil.decodeUrl(text);
  }
}
