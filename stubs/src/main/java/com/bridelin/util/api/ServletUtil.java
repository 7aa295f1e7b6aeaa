// Stand-in of the Bridelin storage server: servlet and URL helpers.
package com.bridelin.util.api;

import blackboard.platform.config.ConfigurationServiceFactory;

import com.bridelin.security.api.BridelinServletContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class ServletUtil
{
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String SAFE_CHARS = "-_.!~*'()/:@&=+$,;";

  public static int getRandom()
  {
    return RANDOM.nextInt(Integer.MAX_VALUE);
  }

  /** The current time (stored times are GMT based). */
  public static Timestamp getGMT()
  {
    return new Timestamp(System.currentTimeMillis());
  }

  /** A date in the ISO 8601 form yyyy-MM-dd'T'HH:mm:ss'Z', in GMT. */
  public static String formatDateToISO8601(Date p_date)
  {
    SimpleDateFormat l_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return l_format.format(p_date);
  }

  /** Percent-encodes (UTF-8) every character of a path that may not stand in a URL path; '/' stays. */
  public static String string2HttpSafe(String p_string)
  {
    StringBuilder l_out = new StringBuilder();
    for (byte l_byte : p_string.getBytes(StandardCharsets.UTF_8))
    {
      char l_char = (char) (l_byte & 0xff);
      if ((l_char >= 'a' && l_char <= 'z') || (l_char >= 'A' && l_char <= 'Z') || (l_char >= '0' && l_char <= '9')
          || SAFE_CHARS.indexOf(l_char) >= 0)
      {
        l_out.append(l_char);
      }
      else
      {
        l_out.append('%').append(Character.toUpperCase(Character.forDigit((l_byte >> 4) & 0xf, 16)))
            .append(Character.toUpperCase(Character.forDigit(l_byte & 0xf, 16)));
      }
    }
    return l_out.toString();
  }

  /** Decodes the %XX escapes (UTF-8) of a URL path; malformed escapes stay as they are. */
  public static String httpURISafe2String(String p_uri)
  {
    if (p_uri == null || p_uri.indexOf('%') < 0)
    {
      return p_uri;
    }
    ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
    int l_length = p_uri.length();
    for (int i = 0; i < l_length; i++)
    {
      char l_char = p_uri.charAt(i);
      if (l_char == '%' && i + 2 < l_length && isHex(p_uri.charAt(i + 1)) && isHex(p_uri.charAt(i + 2)))
      {
        l_bytes.write(Integer.parseInt(p_uri.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else
      {
        byte[] l_utf8 = String.valueOf(l_char).getBytes(StandardCharsets.UTF_8);
        l_bytes.write(l_utf8, 0, l_utf8.length);
      }
    }
    return new String(l_bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  private static boolean isHex(char p_char)
  {
    return Character.digit(p_char, 16) >= 0;
  }

  /** The part of a URI (or full URL) after the servlet prefix; ParseException if the prefix is not there. */
  public static String stripServletInPrefixFromURI(String p_uri, String p_prefix) throws ParseException
  {
    if (p_uri == null)
    {
      throw new ParseException("No URI", 0);
    }
    String l_path = p_uri;
    int l_scheme = l_path.indexOf("://");
    if (l_scheme >= 0)
    {
      int l_slash = l_path.indexOf('/', l_scheme + 3);
      l_path = l_slash < 0 ? "/" : l_path.substring(l_slash);
    }
    if (!l_path.startsWith(p_prefix))
    {
      throw new ParseException("URI " + p_uri + " does not start with " + p_prefix, 0);
    }
    return l_path.substring(p_prefix.length());
  }

  public static String getStringParameter(HttpServletRequest p_req, String p_name, String p_default)
  {
    String l_value = p_req.getParameter(p_name);
    return l_value == null ? p_default : l_value;
  }

  /** scheme://host[:port] of the context's request (p_req is not used); the installation's host name without one. */
  public static String getCommonHost(HttpServletRequest p_req, BridelinServletContext p_context)
  {
    HttpServletRequest l_req = p_context == null ? null : p_context.getHttpServletRequest();
    if (l_req == null)
    {
      return "http://" + ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.vi.hostname", "localhost");
    }
    StringBuilder l_host = new StringBuilder();
    l_host.append(l_req.getScheme()).append("://").append(l_req.getServerName());
    int l_port = l_req.getServerPort();
    if (l_port > 0 && !(l_port == 80 && "http".equals(l_req.getScheme())) && !(l_port == 443 && "https".equals(l_req.getScheme())))
    {
      l_host.append(':').append(l_port);
    }
    return l_host.toString();
  }
}
