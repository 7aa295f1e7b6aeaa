/*
 * Stand-in of the course-management server's cookie helper.
 */
package blackboard.platform.session;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieUtil
{
  /** The first cookie of the given name, or null; emptyAllowed false skips cookies without a value. */
  public static Cookie getCookie(HttpServletRequest request, String name, boolean emptyAllowed)
  {
    Set<Cookie> cookies = getCookies(request, name, emptyAllowed);
    return cookies.isEmpty() ? null : cookies.iterator().next();
  }

  public static Set<Cookie> getCookies(HttpServletRequest request, String name, boolean emptyAllowed)
  {
    Set<Cookie> result = new LinkedHashSet<Cookie>();
    Cookie[] cookies = request == null ? null : request.getCookies();
    if (cookies != null)
    {
      for (Cookie c : cookies)
      {
        if (c.getName().equals(name) && (emptyAllowed || (c.getValue() != null && c.getValue().length() > 0)))
        {
          result.add(c);
        }
      }
    }
    return result;
  }
}
