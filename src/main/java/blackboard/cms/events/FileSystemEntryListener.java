/*
 * Base type for the file system listeners. Subclasses supply their registry key and default state,
 * and isActive combines the two. getStorageLocation reads the external storage path from
 * configuration.
 */
package blackboard.cms.events;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;

public abstract class FileSystemEntryListener
{
	public abstract boolean isAsynchronous();
	
	public abstract boolean isDefaultEnabled();
	
	public abstract String getRegistryKey();
	
	public File getStorageLocation()
	{
		// A new File is built on each call from the configured property.
		return new File(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.cs.external.storage.location"));
	}

	public boolean isActive()
    {
        try
        {
            // The registry value wins when present; any exception is logged at debug level, and
            // the method then returns the default.
            boolean active = SystemRegistryUtil.getBoolean(getRegistryKey(), isDefaultEnabled());
            return active;
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logDebug("Could not access registry entry", exc);
        }

        return isDefaultEnabled();
    }

}
