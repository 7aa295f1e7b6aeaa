/*
 * A dynamic-proxy handler that forwards each call to the wrapped Resource inside a storage
 * context. When it is built with a security manager, that manager overrides the current one for
 * the call and is restored afterward.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.platform.contentsystem.data.Resource;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataHandler implements InvocationHandler
{
    Resource target;
    FileSystemSecurityManager6 _secMgr = null;

    public DataHandler(Resource resource)
    {
      target = resource;
    }

    public DataHandler(Resource resource, FileSystemSecurityManager6 secMgr)
    {
      target = resource;
      _secMgr = secMgr;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
      Context ctx = BridelinContextUtil.getContext();
      try
      {
        if(_secMgr != null)
        {
          BridelinContextUtil.overrideSecurityManager(ctx, _secMgr);
        }
        return method.invoke(target, args);
      }
      catch (InvocationTargetException err)
      {
        // Rethrows the target's own exception, so proxy callers see what a direct call would have
        // thrown instead of the reflection wrapper.
        throw err.getCause();
      } finally
      {
        // The context is released on every call. The security manager is restored only when one
        // was overridden.
        BridelinContextUtil.releaseContext(ctx);
        if(_secMgr != null)
        {
          BridelinContextUtil.restoreSecurityManager(ctx);
        }
      }

    }
}
