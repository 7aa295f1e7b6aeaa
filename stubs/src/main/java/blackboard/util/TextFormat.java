/*
 * Stand-in of the course-management server's text format helpers.
 */
package blackboard.util;

public class TextFormat
{
  /** Turns the HTML character references &lt; &gt; &quot; &#39; &amp; back into characters. */
  public static String unescape(String text)
  {
    if (text == null)
    {
      return null;
    }
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
        .replace("&amp;", "&");
  }
}
