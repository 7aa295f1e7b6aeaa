/*
 * Stand-in of the course-management server's Base64 helper.
 */
package blackboard.util;

import java.nio.charset.Charset;
import java.util.Base64;

public class Base64Codec
{
  /** Base64 of the UTF-8 bytes of the text. */
  public static String encode(String text)
  {
    return encode(text, "UTF-8");
  }

  /** Base64 of the bytes of the text in the given encoding. */
  public static String encode(String text, String encoding)
  {
    return Base64.getEncoder().encodeToString(text.getBytes(Charset.forName(encoding)));
  }
}
