package blackboard.cms.debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 
 * Filter
 * 
 * Debug tool that adds diagnostic capabilities to an existing servlet
 * 
 * 
 * To Use:
 *  1. In web.xml add following to beginning of existing filter block
 *  2. Edit existing filter entry to add filter-mapping and init-param sub elements 
 *   
 *  <filter>
 *    <display-name>NEW_FILTER_NAME</display-name>
 *    <filter-name>NEW_FILTER_NAME</filter-name>
 *    <filter-class>blackboard.cms.debug.DebugFilter</filter-class>
 *    <init-param>
 *      <param-name>filter.title</param-name>
 *      <param-value>EXISTING_FILTER_NAME</param-value>
 *    </init-param>
 *	</filter> 
 *
 *	<filter-mapping>
 *	  <filter-name>EXISTING_FILTER_NAME</filter-name>
 *	  <url-pattern>/example1/*</url-pattern>
 *	</filter-mapping>
 *	<filter-mapping>
 *	  <filter-name>EXISTING_FILTER_NAME</filter-name>
 *	  <url-pattern>/example2/*</url-pattern>
 *	</filter-mapping>
 *    
 *  3. Modify list of URLs to any locations to filter.
 *    
 * 
 */
public final class DebugFilter implements Filter
{

  /**
   * Null before init and after destroy; while null, doFilter returns without invoking the chain.
   */
  private FilterConfig _filterConfig = null;
  private String _filterTitle = null;
  /**
   * Off by default; toggled per instance through isLogging(boolean).
   */
  private boolean _isLogging = false;

  /**
   * Shared by every instance: init adds this filter and destroy removes it.
   */
  private static final ArrayList<DebugFilter> _activeFilters = new ArrayList<DebugFilter>();

  public void destroy()
  {

    _activeFilters.remove(this);
    _filterConfig = null;
 
  }
  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    if (_filterConfig == null){
      return;
    }
    
    // Only log if turned on for this filter
    if (_isLogging) {

      RequestLogEntry rle = new RequestLogEntry();

      // The casts make this an HTTP-only filter; a non-HTTP request fails with ClassCastException.
      rle.attachRequestData((HttpServletRequest)request); // Get request headers
      DebugResponseWrapper drw = new DebugResponseWrapper((HttpServletResponse)response, rle); // Create response obj to link to request obj
      // The timing covers only chain.doFilter, not the request capture before it.
      rle.setStartTime();

      // If the chain throws, the exception propagates and no entry is logged for this request.
      chain.doFilter(request, drw); // Execute request
      rle.setEndTime();

      // Only PROPFIND output is captured; any other method records "".
      rle.setResponseOutput(drw.getResponseOutput()); // Add response output field (if applicable)
      RequestLog.addEntry(rle); // Add record of request/response to log
    }
    else {
      chain.doFilter(request, response);
    }
  }

  public void init(FilterConfig filterConfig)
  {
    _filterConfig = filterConfig;
    _filterTitle = _filterConfig.getInitParameter("filter.title");
    // Add recording of this filter to global list
    _activeFilters.add(this);
  }

  public String getTitle()
  {
    return _filterTitle;
  }

  public boolean isLogging()
  {
    return _isLogging;
  }

  /**
   * Setter overloading the getter's name; it turns recording on or off for this instance.
   */
  public void isLogging(boolean val)
  {
    _isLogging = val;
  }

  public static List<DebugFilter> getActiveFilters()
  {
    if(null == _activeFilters){
      return null;
    }else {
      // Shallow copy, so callers can iterate while filters are added or removed.
      return (List<DebugFilter>)_activeFilters.clone();
    }
  }

  public String toString()
  {
    if (_filterConfig == null) {
      return("DebugFilter()");
    }
    StringBuilder sb = new StringBuilder("DebugFilter(");
    sb.append(_filterConfig);
    sb.append(")");
    return sb.toString();
  }

  /**
   * 
   * This response wrapper records values used by servlet 
   * ex:  status code, headers, etc
   * 
   * 
   */
  public static class DebugResponseWrapper extends HttpServletResponseWrapper
  {
    private RequestLogEntry _requestLogEntry = null;
    private LoggingServletOutputStream _output = null;

    public int status = 1;  // Value with no actual HTTP Code
    public String howStatusSet = "setStatus";

    public DebugResponseWrapper(HttpServletResponse res, RequestLogEntry rle)
    {
      super(res);
      _requestLogEntry = rle;
    }

    public String getResponseOutput()
    {
      if (_output == null){
        return "";
      }
      return _output.getRecordedData();
    }

    /**
     * Only PROPFIND responses are teed into the buffer. The same wrapper stream is returned on
     * repeated calls, so all writes land in one buffer. Only bytes written through this stream are
     * recorded.
     */
    public ServletOutputStream getOutputStream() throws IOException {
    
      // This example checks for an HTTP method. 
      // The code can be modified to check for other filter rules.
      if("propfind".equalsIgnoreCase(_requestLogEntry.method)) {
        if (_output == null) {
          _output = new LoggingServletOutputStream(super.getOutputStream());
        }
        return _output;
      }
      else {
        return super.getOutputStream();
      }
    }

    public void addCookie(Cookie cookie) {
      super.addCookie(cookie);
  
      // Store Cookie in _requestLogEntry object
      _requestLogEntry.responseCookies.add(cookie);
    }

    /**
     * sentError lets the log tell an error response apart from a plain status.
     */
    public void sendError(int code) throws IOException {
      super.sendError(code);
  
      // Override existing returnCode
      _requestLogEntry.returnCode = code;
      _requestLogEntry.sentError = true;
    }

    /**
     * Overwrites returnCode but leaves sentError as it was.
     */
    public void setStatus(int code) {
      super.setStatus(code);
  
      // Override existing returnCode
      _requestLogEntry.returnCode = code;
    }

    /**
     * returnCode is not changed here and keeps its last value, 200 by default.
     */
    public void sendRedirect(String name) throws IOException {
      super.sendRedirect(name);
  
      // Need to determine how to handle setting returnCode to HTTP Location redirect code here
    }
   
    public void setHeader(String name, String val) {   
      super.setHeader(name, val);
 
      // isAdd is false for set* and true for add*, so the log shows whether a header was replaced
      // or appended.
      _requestLogEntry.addResponseHeader(name, val, "String", false);
    }

    public void addHeader(String name, String val) {   
      super.addHeader(name, val);
 
      _requestLogEntry.addResponseHeader(name, val, "String", true);
    }

    public void setDateHeader(String name, long val) {   
      super.setDateHeader(name, val);

      // Convert long time value to readable string value
      String strVal = new Date(val).toString();
 
      _requestLogEntry.addResponseHeader(name, strVal, "Date", false);
    }

    public void addDateHeader(String name, long val) {   
      super.addDateHeader(name, val);

      // Convert long time value to readable string value
      String strVal = new Date(val).toString();
 
      _requestLogEntry.addResponseHeader(name, strVal, "Date", true);
    }

    public void setIntHeader(String name, int val) {   
      super.setIntHeader(name, val);
 
      _requestLogEntry.addResponseHeader(name, Integer.toString(val), "Int", false);
    }

    public void addIntHeader(String name, int val) {   
      super.addIntHeader(name, val);
 
      _requestLogEntry.addResponseHeader(name, Integer.toString(val), "Int", true);
    }
   
  }

  // This inner class records the response output of the filter in a ServletOutputStream    
  private static class LoggingServletOutputStream extends ServletOutputStream {
        
    private final ServletOutputStream _sos;
    private final ByteArrayOutputStream _bos;
  
    /**
     * Wraps the real stream; instances are only created by DebugResponseWrapper.
     */
    private LoggingServletOutputStream(ServletOutputStream sos) {
      _sos = sos;
      _bos  = new ByteArrayOutputStream();
    }
  
    public void write(int b) throws IOException {
      // The real stream is written first, so bytes whose write throws are never recorded.
      _sos.write(b);
      _bos.write(b);
    }

    public void close() throws IOException {
      _sos.close();
      _bos.close();
    }
  
    // Other methods containing output can be modified here as well
    public void write(byte[] b) throws IOException {
      _sos.write(b);
      _bos.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      _sos.write(b, off, len);
      _bos.write(b, off, len);
    }

    public void flush() throws IOException {
      _sos.flush();
      _bos.flush();
    }

    public String getRecordedData()
    {
      // Decodes the bytes with the platform default charset.
      return _bos.toString(); 
    }
  }
}
