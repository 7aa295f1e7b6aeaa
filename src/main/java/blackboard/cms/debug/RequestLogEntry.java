package blackboard.cms.debug;

import blackboard.platform.servlet.RequestSessionFilter;
import blackboard.platform.session.CookieUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 * RequestLogEntry
 * 
 * Keeps a single log entry of a request
 * 
 */
public class RequestLogEntry
{

  /**
   * Both times are in milliseconds, e.g. 1500 and 1620 give 120 ms spent in the chain.
   */
  public long startTime;  // time request entered filter
  public long endTime;  // time request exited filter

  public String sessionId;  // session id of the session cookie
  public String tomcatSessionId;  // session id of Tomcat cookie (JSESSIONID)

  public String URI;
  public String queryString;
  public String method;
  public String protocol;
  public String serverName;
  public String remoteHost;
  public String remoteAddress;
  public int port;

  /**
   * One element per header value, so a header sent twice gives two entries with the same name.
   */
  public List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();

  public List<ResponseHeader> responseHeaders = new ArrayList<ResponseHeader>();
  public List<Cookie> responseCookies = new ArrayList<Cookie>();

  // A returnCode of 200 is "OK" display, a sentError of false means that the "OK" came from normal returns
  public int returnCode = 200;  // HTTP Return code from filter for OK, redirects, errors, etc
  public boolean sentError = false;  // default value (none)

  public String responseOutput;

  public RequestLogEntry()
  {
  }

  public void attachRequestData(HttpServletRequest req)
  {
    URI = req.getRequestURI();
    // Null when the request has no query string.
    queryString = req.getQueryString();
    method = req.getMethod();
    protocol = req.getProtocol();
    serverName = req.getServerName();
    port = req.getServerPort();
    remoteHost = req.getRemoteHost();
    remoteAddress = req.getRemoteAddr();
    for (Enumeration<?> keys = req.getHeaderNames(); keys.hasMoreElements();) {
      String headerKey = (String)keys.nextElement();
      for (Enumeration<?> values = req.getHeaders(headerKey); values.hasMoreElements();) {
        String headerValue = (String)values.nextElement();
        RequestHeader rh = new RequestHeader();
        rh.name = headerKey;
        rh.value = headerValue;
        requestHeaders.add(rh);
      }
    }

    // sessionId stays null when there is no session cookie.
    Cookie sessionCookie = RequestSessionFilter.getSessionCookie(req, false);
    if (null != sessionCookie) {
      sessionId = sessionCookie.getValue();
    }
  
    // tomcatSessionId stays null when there is no JSESSIONID cookie.
    Cookie tomcatCookie = CookieUtil.getCookie(req, "JSESSIONID", false);
    if (null != tomcatCookie) {
      tomcatSessionId = tomcatCookie.getValue();
    }
  }

  public void addResponseHeader(String name, String value, String type, boolean isAdd)
  {
    ResponseHeader rh = new ResponseHeader();
    rh.name = name;
    rh.value = value;
    rh.type = type;
    rh.isAdd = isAdd;
    responseHeaders.add(rh);
  }

  public void setStartTime()
  {
    startTime = System.currentTimeMillis();
  }

  public void setEndTime()
  {
    endTime = System.currentTimeMillis();
  }

  public void setResponseOutput(String str)
  {
    responseOutput = str;
  }

  public static class RequestHeader
  {
    public String name;
    public String value;
  }

  public static class ResponseHeader
  {
    public String name;
    public String value;
    public String type;
    public boolean isAdd;
  }

}
