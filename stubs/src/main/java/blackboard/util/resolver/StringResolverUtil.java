/*
 * Stand-in of the course-management server's template resolution: replaces each variable
 * @X@<key>.<method>[:<attribute>...]@X@ with the value of the first given (or context-attached)
 * resolver component serving the key; variables nobody resolves are left as they are.
 */
package blackboard.util.resolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringResolverUtil
{
  private static final Pattern VARIABLE = Pattern.compile("@X@([A-Za-z0-9_]+)\\.([A-Za-z0-9_]+)((?::[^:@]*)*)@X@");

  public static String getResolvedHref(String href, ResolverComponent... components)
  {
    if (href == null)
    {
      return null;
    }
    List<ResolverComponent> all = new ArrayList<ResolverComponent>(Arrays.asList(components));
    all.addAll(Resolver.getAttachedResolvers());
    StringBuffer sb = new StringBuffer();
    Matcher m = VARIABLE.matcher(href);
    while (m.find())
    {
      String[] attributes = m.group(3).length() == 0 ? new String[0] : m.group(3).substring(1).split(":", -1);
      String value = resolve(all, m.group(1), m.group(2), attributes);
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group(0) : value));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static String resolve(List<ResolverComponent> components, String key, String method, String[] attributes)
  {
    for (ResolverComponent c : components)
    {
      if (c != null && Arrays.asList(c.getKeys()).contains(key))
      {
        String value = c.resolve(method, attributes);
        if (value != null)
        {
          return value;
        }
      }
    }
    return null;
  }
}
