package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.platform.contentsystem.data.Resource;

import com.bridelin.security.api.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The handler performs 3 main functions
 * a) calls the proper function on a proxied object with the bridelin security manager overridden
 * b) rethrows the underlying cause of any exception thrown by that function
 * c) releases the bridelin context and restores the security manager afterwards.
 */

public class PrivateDataHandler implements InvocationHandler{
    /**
     * Every call made through the proxy is forwarded to this resource.
     */
    Resource target;    
    public PrivateDataHandler(Resource obj)
    {
        target = obj;   
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
        // The context is declared before the try, so the finally block runs with null if
        // getContext throws.
        Context bridelinContext = null; 
        try{
            //call the proper function on a proxied object
            bridelinContext = BridelinContextUtil.getContext();  
            BridelinContextUtil.overrideSecurityManager(bridelinContext);
            // Method.invoke wraps anything the target throws in InvocationTargetException.
            // Unwrapping it lets the proxy throw the target's own exception.
            return method.invoke(target, args);
        }catch (InvocationTargetException err) {
            //rethrow the underlying cause
            throw err.getCause();
        } finally
        {
          //release the context and restore the security manager
          BridelinContextUtil.releaseContext(bridelinContext);
          // The context is released before the security manager is restored.
          BridelinContextUtil.restoreSecurityManager(bridelinContext);                
        } 
    }
    
}
