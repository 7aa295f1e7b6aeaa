/*
 * Stand-in of the course-management server's Velocity template loader: finds the templates on the
 * class path under a root folder given by the subclass.
 */
package blackboard.platform.resource;

import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

public class TemplateLoader extends ResourceLoader
{
  private final String _root;

  public TemplateLoader(String templateRoot)
  {
    _root = templateRoot.endsWith("/") ? templateRoot : templateRoot + "/";
  }

  @Override
  public void init(ExtendedProperties configuration)
  {
  }

  @Override
  public InputStream getResourceStream(String name) throws ResourceNotFoundException
  {
    String path = name.startsWith("/") ? name.substring(1) : name;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
    {
      loader = TemplateLoader.class.getClassLoader();
    }
    InputStream in = loader.getResourceAsStream(_root + path);
    if (in == null)
    {
      throw new ResourceNotFoundException("No template " + _root + path + " on the class path");
    }
    return in;
  }

  @Override
  public boolean isSourceModified(Resource resource)
  {
    return false;
  }

  @Override
  public long getLastModified(Resource resource)
  {
    return 0;
  }
}
