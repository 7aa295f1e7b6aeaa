// Stand-in of the Bridelin storage server: makes contexts for a user or for a servlet request.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.BridelinServletContextImpl;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContextFactory
{
  public static Context create(UserBase user, Properties properties) throws BridelinException
  {
    if (user == null)
    {
      throw new WFSSecurityException("A context needs a user");
    }
    return new ContextImpl(user, properties);
  }

  public static BridelinServletContext create(HttpServletRequest req, HttpServletResponse res, Properties properties)
    throws BridelinException
  {
    return new BridelinServletContextImpl(req, res, properties);
  }

  /** A context for a request to a servlet reached under servletInPrefix (servletOutPrefix is not used). */
  public static HTTPContext create(HttpServletRequest req, HttpServletResponse res, Properties properties,
                                   String servletInPrefix, String servletOutPrefix)
    throws BridelinException
  {
    return new BridelinServletContextImpl(req, res, properties, new ContextConfigData(servletInPrefix));
  }
}
