// Stand-in of the Bridelin storage server: base of the session-manager plug-in (setting bridelin.sessionManager).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SessionManagerBase
{
  public abstract UserBase getUserFromAuthentication(HttpServletRequest req) throws BridelinException;

  public abstract void deleteSession(String sessionID, HttpServletRequest req) throws BridelinException;

  public abstract String getSessionID(HttpServletRequest req) throws BridelinException;

  public abstract void addSessionToResponse(HttpServletRequest req, HttpServletResponse res, String sessionID)
    throws BridelinException;

  public abstract void removeSessionFromResponse(HttpServletRequest req, HttpServletResponse res)
    throws BridelinException;

  public abstract String findValidSession(UserBase user) throws BridelinException;

  public abstract String createSession(UserBase user, HttpServletRequest req) throws BridelinException;

  public abstract UserBase getUserFromSession(String sessionID, HttpServletRequest req) throws BridelinException;
}
