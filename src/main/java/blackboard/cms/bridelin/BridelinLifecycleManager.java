package blackboard.cms.bridelin;

import blackboard.cms.events.FileSystemEntryListener;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.events.ListenerShim;
import com.bridelin.fileSystem.events.StorageServerEventBrokerImpl;
import com.bridelin.fileSystem.events.StorageServerEventListener;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.Parameters;

import java.util.Collection;
import java.util.EventListener;
import java.util.Properties;

/**
 * Starts and stops the Bridelin storage server and, in server mode, registers the listeners
 * contributed to the Bridelin event extension point.
 */
public class BridelinLifecycleManager {

    /**
     * Runtime mode indicating the application is running as a Bridelin
     * "application".
     */
    private static final String BRIDELIN_APPLICATION_RUNMODE = "application";

    /**
     * Runtime mode indicating the application is running as a Bridelin
     * server.
     */
    private static final String BRIDELIN_SERVER_RUNMODE = "server";

    /** extension point id */
    private static final String EVENT_EXTENSION_POINT = "blackboard.bridelin.bridelinListener";

    /**
     * Initialize the Bridelin storageServer. A wrapper for Bridelin api
     * calls.
     *
     * @param runMode to indicate whether the application should start as a
     * Bridelin server (<tt>"server"</tt>) or as a Bridelin application
     * (<tt>"application"</tt>). If the parameter is <tt>null</tt> or blank,
     * <tt>"application"</tt> is assumed.
     */
    public static void startup(String runMode) {
        // Set the Bridelin.RunMode property.
        Properties sysProps = System.getProperties();
        // The run mode property is set before the parameters are loaded, so it is already in place
        // when loading begins.
        sysProps.put("Bridelin.RunMode", StringUtil.valueOf(runMode, BRIDELIN_APPLICATION_RUNMODE));

        // Load the parameters.
        AdminUtil.loadParameters(null);

        // Only server mode waits for parameters and registers listeners. The raw argument is
        // compared, so a null or blank run mode is treated as application mode and skips this
        // block. Case is ignored, so "SERVER" also matches.
        if (BRIDELIN_SERVER_RUNMODE.equalsIgnoreCase(runMode)) {
            // Wait until the Bridelin parameters have been loaded; stop waiting
            // if interrupted.
            while (!Parameters.isReady()) {
                try {
                    // Polls once a second with no upper bound. Startup blocks until the parameters
                    // are ready or the thread is interrupted.
                    Thread.sleep(1000);
                }
                catch (final InterruptedException inte) {
                    // An interrupt ends the wait early. The readiness check below then decides
                    // whether listeners are registered.
                    break;
                }
            }

            // Register Blackboard Bridelin event listeners.
            if (Parameters.isReady()) {
                registerContentSystemListeners();
            }
        }
    }

    /**
     * Shutdown the Bridelin storageServer.
     */
    public static void shutdown() {
        AdminUtil.shutdownServer(null);
    }

    /**
     * Ensure all ss listeners have been registered with the Bridelin
     * storage server, should be called whenever the Bridelin server starts.
     */
    private static void registerContentSystemListeners() {
        Collection<FileSystemEntryListener> events = ExtensionRegistryFactory.getInstance().getExtensions(EVENT_EXTENSION_POINT);

        try {
            Class<EventListener>[] listensFor;
            StorageServerEventListener ssel;

            for (FileSystemEntryListener listener : events) {
                // A listener gets one shim per event listener type it listens for, each registered
                // on its own.
                listensFor = ListenerShim.getListensFor((EventListener) listener);

                for (Class<EventListener> listenerClass : listensFor) {
                    ssel = new ListenerShim((EventListener) listener, listenerClass);

                    if (listener.isAsynchronous()) {
                        // Removing before adding lets this method be called on every server start
                        // without stacking a second copy, as long as shims for the same listener
                        // and class compare equal.
                        StorageServerEventBrokerImpl.removeAsyncListener(ssel);
                        StorageServerEventBrokerImpl.addAsyncListener(ssel);
                    }
                    else {
                        StorageServerEventBrokerImpl.removeSyncListener(ssel);
                        StorageServerEventBrokerImpl.addSyncListener(ssel);
                    }

                }
            }
        }
        catch (final BridelinException xe) {
            // The first failure stops the loop. Listeners registered before it stay registered,
            // and later ones are skipped.
            LogServiceFactory.getInstance().logError("Unexpected exception", xe);
        }
    }

}
