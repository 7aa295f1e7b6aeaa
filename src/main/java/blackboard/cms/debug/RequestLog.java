/*
 * Holds one shared, append-only list of request log entries for the whole class loader. Both
 * methods synchronize on the class, so an add never overlaps a read.
 */
package blackboard.cms.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * RequestLog
 * 
 * Keeps track of log requests for each filter implementation
 * 
 */
public class RequestLog
{

    private static final List<RequestLogEntry> _logEntries;

    static {
      _logEntries = new ArrayList<RequestLogEntry>();
    }

    public static synchronized void addEntry(RequestLogEntry rle)
    {
      _logEntries.add(rle);
    }

    public static synchronized List<RequestLogEntry> getEntries()
    {
      List<RequestLogEntry> lst = new ArrayList<RequestLogEntry>();
      // Callers get a copy, so iterating it is unaffected by entries added later.
      lst.addAll(_logEntries);
      return lst;
    }
}
