/*
 * Stand-in of the course-management server's Velocity template: a named template of an engine and
 * the parameters it is evaluated with.
 */
package blackboard.platform.resource;

import java.io.Writer;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class Template
{
  private final String _name;
  private final VelocityEngine _engine;
  private final VelocityContext _context = new VelocityContext();

  public Template(String name, VelocityEngine engine)
  {
    _name = name;
    _engine = engine;
  }

  public void setParameter(String name, Object value)
  {
    _context.put(name, value);
  }

  public void evaluate(Writer writer)
  {
    try
    {
      _engine.getTemplate(_name, "UTF-8").merge(_context, writer);
      writer.flush();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot evaluate the template " + _name, e);
    }
  }
}
