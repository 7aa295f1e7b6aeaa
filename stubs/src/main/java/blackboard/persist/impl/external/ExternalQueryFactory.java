/*
 * Stand-in of the course-management server's factory of named external queries: the SQL text of
 * query "a/b/c.d" is the class-path resource queries/a/b/c.d.sql (UTF-8), read once.
 */
package blackboard.persist.impl.external;

import blackboard.persist.PersistenceRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalQueryFactory
{
  private static final ExternalQueryFactory INSTANCE = new ExternalQueryFactory();

  private final Map<String, String> _texts = new ConcurrentHashMap<String, String>();

  public static ExternalQueryFactory getInstance()
  {
    return INSTANCE;
  }

  public ExternalSelectQuery loadSelect(String name)
  {
    String sql = _texts.get(name);
    if (sql == null)
    {
      sql = read("queries/" + name + ".sql");
      _texts.put(name, sql);
    }
    return new ExternalSelectQuery(name, sql);
  }

  private static String read(String resource)
  {
    InputStream in = ExternalQueryFactory.class.getClassLoader().getResourceAsStream(resource);
    if (in == null)
    {
      throw new PersistenceRuntimeException("No query resource " + resource);
    }
    try
    {
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
        {
          out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new PersistenceRuntimeException("Cannot read query resource " + resource, e);
    }
  }
}
