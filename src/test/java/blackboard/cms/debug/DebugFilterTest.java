/*
 * Checks the debug servlet filter. It joins the active filters on init and records nothing while
 * logging is off. While logging is on it records the method, URI, status, session cookies, headers
 * and response body of each request, and it drops out of the active filters on destroy. Requests
 * and responses are dynamic proxies that answer fixed values by method name, and the chain behind
 * the filter writes a WebDAV answer.
 */
package blackboard.cms.debug;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The debug filter, put before a servlet in web.xml, records the requests and responses while its logging is on. */
public class DebugFilterTest
{
  @Test
  public void recordsRequestsAndResponsesWhileLoggingIsOn() throws Exception
  {
    DebugFilter filter = new DebugFilter();
    // Every getInitParameter call answers "webdav", whatever the name, and that value shows up
    // later as the filter's title.
    filter.init(proxy(FilterConfig.class, "getInitParameter", "webdav"));
    assertEquals(true, DebugFilter.getActiveFilters().contains(filter));
    // RequestLog is static and shared, so new entries are counted from the size before this test.
    int before = RequestLog.getEntries().size();

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    filter.doFilter(request("PROPFIND"), response(body), servlet());
    // With logging off the request still passes through to the servlet, but no entry is added.
    assertEquals(before, RequestLog.getEntries().size());

    filter.isLogging(true);
    filter.doFilter(request("PROPFIND"), response(body), servlet());
    filter.doFilter(request("GET"), response(body), servlet());
    RequestLogEntry propfind = RequestLog.getEntries().get(before);
    RequestLogEntry get = RequestLog.getEntries().get(before + 1);
    // The first recorded entry holds the status 207, the cookie values of session_id and
    // JSESSIONID, the first request header Depth=1, the first response header DAV=1,2 and the body
    // written.
    assertEquals("webdav PROPFIND /bbcswebdav/users/ann 207 s1 t1 Depth=1 DAV=1,2 <multistatus/>",
                 filter.getTitle() + " " + propfind.method + " " + propfind.URI + " " + propfind.returnCode + " "
                 + propfind.sessionId + " " + propfind.tomcatSessionId + " " + propfind.requestHeaders.get(0).name + "="
                 + propfind.requestHeaders.get(0).value + " " + propfind.responseHeaders.get(0).name + "="
                 + propfind.responseHeaders.get(0).value + " " + propfind.responseOutput);
    // For the GET the recorded output is empty, while the status is still recorded.
    assertEquals("GET 207 ", get.method + " " + get.returnCode + " " + get.responseOutput);
    // All three calls wrote through to the client's stream, whether or not they were recorded.
    assertEquals("<multistatus/><multistatus/><multistatus/>", body.toString("UTF-8"));

    filter.destroy();
    assertEquals(false, DebugFilter.getActiveFilters().contains(filter));
  }

  /** The servlet behind the filter: a WebDAV answer. */
  private static FilterChain servlet()
  {
    return new FilterChain()
    {
      public void doFilter(ServletRequest request, ServletResponse response) throws IOException
      {
        HttpServletResponse res = (HttpServletResponse) response;
        // The response proxy ignores setStatus and setHeader, so the recorded 207 and DAV header
        // must come from what the filter itself sees.
        res.setStatus(207);
        res.setHeader("DAV", "1,2");
        res.getOutputStream().write("<multistatus/>".getBytes("UTF-8"));
      }
    };
  }

  private static HttpServletRequest request(String method)
  {
    return proxy(HttpServletRequest.class, "getMethod", method, "getRequestURI", "/bbcswebdav/users/ann",
                 "getHeaderNames", Collections.enumeration(Collections.singleton("Depth")),
                 "getHeaders", Collections.enumeration(Collections.singleton("1")),
                 "getCookies", new Cookie[] { new Cookie("session_id", "s1"), new Cookie("JSESSIONID", "t1") });
  }

  private static HttpServletResponse response(final ByteArrayOutputStream body)
  {
    // Only getOutputStream is answered, with a stream that copies each byte into body.
    return proxy(HttpServletResponse.class, "getOutputStream", new ServletOutputStream()
    {
      @Override
      public void write(int b)
      {
        body.write(b);
      }
    });
  }

  /** An object of the interface whose methods answer the given values by name (others: nothing, 0 or false). */
  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Object... answers)
  {
    final Map<String, Object> values = new HashMap<String, Object>();
    // Answers come in name and value pairs; an odd count would throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < answers.length; i += 2)
    {
      values.put((String) answers[i], answers[i + 1]);
    }
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args)
      {
        // Methods are matched by name only, ignoring arguments, so overloads share one answer.
        if (values.containsKey(method.getName()))
        {
          return values.get(method.getName());
        }
        Class<?> r = method.getReturnType();
        // Unanswered int, long and boolean methods get zero or false, because a proxy handler
        // returning null for a primitive would throw on unboxing. All other types get null.
        return r == int.class ? Integer.valueOf(0) : r == boolean.class ? Boolean.FALSE : r == long.class ? Long.valueOf(0) : null;
      }
    });
  }
}
