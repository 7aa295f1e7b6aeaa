/*
 * Stand-in of the course-management server's URL helpers. Full URLs use the current request's scheme,
 * host and port; outside a request the host name of the virtual host and http, or https when setting
 * "bbconfig.ssl.forced" is true.
 */
package blackboard.util;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class UrlUtil
{
  private static final Pattern PROTOCOL = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):");

  public static String calculateFullUrl(String path)
  {
    return calculateFullUrl(ContextManagerFactory.getInstance().getContext().getRequest(), path);
  }

  public static String calculateFullUrl(HttpServletRequest request, String path)
  {
    if (request == null)
    {
      return calculateFullUrl(getHostName(null), isForcedSystemSSL(), path, false);
    }
    String scheme = request.getScheme();
    int port = request.getServerPort();
    boolean defaultPort = port <= 0 || ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
    return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port) + slash(path);
  }

  /** The URL of the path on the host; encodePath URL-encodes each segment of the path. */
  public static String calculateFullUrl(String hostName, boolean ssl, String path, boolean encodePath)
  {
    String p = slash(path);
    if (encodePath)
    {
      StringBuilder sb = new StringBuilder();
      for (String segment : p.substring(1).split("/", -1))
      {
        sb.append('/').append(encodeUrl(segment));
      }
      p = sb.toString();
    }
    return (ssl ? "https" : "http") + "://" + hostName + p;
  }

  public static boolean isForcedSystemSSL()
  {
    return Boolean.parseBoolean(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.ssl.forced", "false"));
  }

  /** The server name of the request; of the current context when the request is null. */
  public static String getHostName(HttpServletRequest request)
  {
    if (request != null)
    {
      return request.getServerName();
    }
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return ctx.getHostName();
  }

  /** The scheme of an absolute URL ("http", "mailto", ...), or null for a relative one. */
  public static String getProtocol(String url)
  {
    if (url == null)
    {
      return null;
    }
    Matcher m = PROTOCOL.matcher(url.trim());
    return m.find() ? m.group(1).toLowerCase() : null;
  }

  /** The request parameter, trimmed; null when missing or empty. */
  public static String getRequestParameter(HttpServletRequest request, String name)
  {
    String value = request == null ? null : request.getParameter(name);
    return StringUtil.isEmpty(value) ? null : value.trim();
  }

  /** The URL without its leading and trailing slashes. */
  public static String stripUrlSlashes(String url)
  {
    if (url == null)
    {
      return null;
    }
    int start = 0;
    int end = url.length();
    while (start < end && url.charAt(start) == '/')
    {
      start++;
    }
    while (end > start && url.charAt(end - 1) == '/')
    {
      end--;
    }
    return url.substring(start, end);
  }

  /** URL-encodes the text as UTF-8 (spaces as %20). */
  public static String encodeUrl(String text)
  {
    try
    {
      return text == null ? null : URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Decodes a UTF-8 URL-encoded text; a malformed text is returned as it is. */
  public static String decodeUrl(String text)
  {
    try
    {
      return text == null ? null : URLDecoder.decode(text, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
    catch (IllegalArgumentException e)
    {
      return text;
    }
  }

  private static String slash(String path)
  {
    if (path == null || path.length() == 0)
    {
      return "/";
    }
    return path.startsWith("/") ? path : "/" + path;
  }
}
