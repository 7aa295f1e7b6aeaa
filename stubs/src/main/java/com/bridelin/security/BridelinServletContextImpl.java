// Stand-in of the Bridelin storage server: a context serving a servlet request; its user is the one the
// session-manager plug-in finds for the request (the unauthenticated principal when there is none).
package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.SessionManagerBase;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.storageServer.impl.PlugIns;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BridelinServletContextImpl extends ContextImpl implements BridelinServletContext
{
  private final HttpServletRequest _req;
  private final HttpServletResponse _res;

  public BridelinServletContextImpl(HttpServletRequest req, HttpServletResponse res, Properties properties)
    throws StorageServerException
  {
    this(req, res, properties, ServletContextConfigData.getServletContextConfig(req));
  }

  public BridelinServletContextImpl(HttpServletRequest req, HttpServletResponse res, Properties properties,
                                    ContextConfigData configData)
    throws StorageServerException
  {
    super(authenticate(req), properties, configData);
    _req = req;
    _res = res;
  }

  private static UserBase authenticate(HttpServletRequest req) throws StorageServerException
  {
    try
    {
      SessionManagerBase sessions = PlugIns.getSessionManager();
      UserBase user = null;
      String sessionID = sessions.getSessionID(req);
      if (sessionID != null)
      {
        user = sessions.getUserFromSession(sessionID, req);
      }
      if (user == null)
      {
        user = sessions.getUserFromAuthentication(req);
      }
      if (user == null)
      {
        user = PlugIns.getPrincipalManager().getUnauthenticatedPrincipal();
      }
      return user;
    }
    catch (BridelinException e)
    {
      throw new StorageServerException("Cannot authenticate the request", e);
    }
  }

  public HttpServletRequest getHttpServletRequest()
  {
    return _req;
  }

  public HttpServletResponse getHttpServletResponse()
  {
    return _res;
  }
}
