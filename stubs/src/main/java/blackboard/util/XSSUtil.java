/*
 * Stand-in of the course-management server's cross-site scripting filter. A user is trusted to post
 * scripts when the system role of the context user is listed in setting "bbconfig.xss.trusted.roles"
 * (comma-separated User.SystemRole identifiers, default SYSTEM_ADMIN).
 */
package blackboard.util;

import blackboard.data.user.User;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;

import java.util.regex.Pattern;

public class XSSUtil
{
  private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*>.*?</script\\s*>",
                                                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern EVENT_ATTRIBUTE = Pattern.compile("\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)",
                                                                 Pattern.CASE_INSENSITIVE);
  private static final Pattern JAVASCRIPT_URL = Pattern.compile("(href|src)\\s*=\\s*([\"']?)\\s*javascript:",
                                                                Pattern.CASE_INSENSITIVE);

  /**
   * Removes scripts from the text: script elements, event-handler attributes and javascript: links.
   * With filterAllContexts every HTML special character is escaped instead (the text shows as typed).
   */
  public static String filter(String text, boolean filterAllContexts)
  {
    if (text == null)
    {
      return null;
    }
    if (filterAllContexts)
    {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
          .replace("'", "&#39;");
    }
    String s = SCRIPT.matcher(text).replaceAll("");
    s = EVENT_ATTRIBUTE.matcher(s).replaceAll("");
    return JAVASCRIPT_URL.matcher(s).replaceAll("$1=$2#");
  }

  /** Whether the user of the current context may post scripts (see the class comment). */
  public static boolean isTrusted()
  {
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    if (user == null)
    {
      return false;
    }
    String roles = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.xss.trusted.roles", "SYSTEM_ADMIN");
    for (String role : roles.split(","))
    {
      if (role.trim().equals(user.getSystemRole().getIdentifier()))
      {
        return true;
      }
    }
    return false;
  }
}
