package blackboard.cms.events;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.service.AlignmentManagerWrapper;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntryDeletedEvent;
import com.bridelin.storageServer.api.FileSystemEntryDeletedListener;

/**
 * 
 * Asynchronous implementation of the FileSystemEntryDeletedListener. When an entry is permanently
 * deleted from the system, remove any content system alignments associated with the item.
 * 
 */

public class FileSystemEntryDeletedAsyncListenerImpl extends FileSystemEntryListener implements FileSystemEntryDeletedListener
{
    @Override
    public void fileSystemEntryDeleted(Context ctx, FileSystemEntryDeletedEvent event)
    {
        try
        {
            //fse was moved to the trash, do not remove the alignments
            String trashName = event.getToTrashFullPath();
            if (StringUtil.notEmpty(trashName))
            {
                return;
            }

            // The entry id is used as the alignment item id with no conversion.
            String contentId = event.getEntryID();
            AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();
            mgr.removeAlignmentByItemId(contentId);
        }
        catch (KeyNotFoundException knfe)
        {
            //nothing is wrong, the item had no alignments
        }
        catch (PersistenceException pe)
        {
            // Failures are logged only; the delete is not affected.
            LogServiceFactory.getInstance().logError("Problem in fileSystemEntryDeleted event", pe);
        }
    }


    /**
     * Use this to access the singleton instance.
     */
    public static FileSystemEntryDeletedAsyncListenerImpl getInstance()
    {
        // _singleton is set by the static initializer at the end of the class, so it is null only
        // during class initialization.
        if (_singleton == null)
        {
            // well, throw an exception if the _singleton hasn't been initialized
            throw new NullPointerException("probable circular dependency");
        }
        return _singleton;
    }

    @Override
    public boolean isAsynchronous()
    {
        // Alignment cleanup runs off the thread that deleted the entry.
        return true;
    }

    @Override
    public boolean isDefaultEnabled()
    {
        return true;

    }

    @Override
    public String getRegistryKey()
    {
        return "bb.listener.filedeleted.asynch";
    }

    /**
     * The private singleton instance
     */
    private static FileSystemEntryDeletedAsyncListenerImpl _singleton = new FileSystemEntryDeletedAsyncListenerImpl();
}
