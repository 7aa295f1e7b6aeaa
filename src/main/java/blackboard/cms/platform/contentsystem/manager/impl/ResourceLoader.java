package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.platform.contentsystem.data.DataHandler;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

import java.lang.reflect.Proxy;

/**
 * Base class for Resource Loaders
 */
public abstract class ResourceLoader
{
	/**
	 * Get proxy instance for a particular object
	 *
	 * @param <T> must implement the Resource interface
	 * @param interf interface
	 * @param obj base object
	 * @return an instance of the object
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Resource> T getProxyInstance(Class<T> interf, T obj)
	{
		// The proxy implements only the given interface, so it cannot be cast to the concrete
		// class. Every call goes through DataHandler.
		DataHandler handler = new DataHandler(obj);
		return (T)Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{interf}, handler);
	}

	/**
	 * Get proxy instance for a particular object
	 *
	 * @param <T> must implement the Resource interface
	 * @param interf interface
	 * @param obj base object
	 * @param secMgr a security manager from a bridelin context
	 * @return an instance of the object
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Resource> T getProxyInstance(Class<T> interf, T obj, FileSystemSecurityManager6 secMgr)
	{
		// Same as above, but the handler also receives the security manager.
		DataHandler handler = new DataHandler(obj, secMgr);
		return (T)Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{interf}, handler);
	}

	/**
	 * Wrapper to filesystem findEntry to determine if the resource exists.
	 *
	 * @param resourcePath path to filesystem entry
	 * @return true is resourcePath is a valid path
	 * @throws PersistenceException specific to resource creation
	 */
	protected boolean resourceExists(String resourcePath) throws PersistenceException
	{
		// The context is obtained outside the try, so if obtaining it fails there is nothing to
		// release.
		Context ctx = BridelinContextUtil.getContext();
		try
		{
			// The existence check runs with the security manager overridden, which is restored in
			// finally.
			BridelinContextUtil.overrideSecurityManager(ctx);
			FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), resourcePath, false, ctx);
			// A missing entry returns false. Only lookup errors become a PersistenceException.
			return fse != null;
		}
		catch (Exception exc)
		{
			throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
			BridelinContextUtil.restoreSecurityManager(ctx);
		}
	}
}
