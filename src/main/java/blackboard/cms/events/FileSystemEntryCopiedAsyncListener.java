/*
 * Carries a copied entry's content alignments over to its copy. Both the source and the target are
 * looked up, and each is wrapped as a content system file or folder. If the source file has
 * logging on, it is turned on for the target file. Existing target alignments are removed before
 * the source's alignments are copied. A directory source also gets a recursive alignment copy,
 * queued as a task and also run in this thread. Storage, persistence and validation failures are
 * logged, and none of them undoes the copy.
 */
package blackboard.cms.events;

import blackboard.cms.platform.contentsystem.data.ContentSystemFile;
import blackboard.cms.platform.contentsystem.data.ContentSystemFolder;
import blackboard.cms.platform.contentsystem.data.CopyAlignmentRecursiveQueuedOperation;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.service.AlignmentManagerWrapper;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryCopiedEvent;
import com.bridelin.storageServer.api.FileSystemEntryCopiedListener;
import com.bridelin.storageServer.api.FileSystemFile;

/**
 * Listens for file entry copy events. When triggered copies the source items alignments
 * to the target item(s). Any existing alignments for the target id are purged beforehand.
 * 
 *  Validation errors are logged but do not roll back the copy.
 */
public class FileSystemEntryCopiedAsyncListener extends FileSystemEntryListener implements FileSystemEntryCopiedListener
{
    @Override
    public void fileSystemEntryCopied(Context ctx, FileSystemEntryCopiedEvent event)
    {
        try
        {
            // The source is found on the event's own virtual server, while the target is resolved
            // from the event's target server name and target path, so a copy across servers is
            // handled.
            FileSystemEntry srcFse = FileSystem.findEntry(event.getVirtualServer(), 
                    event.getFileSystemEntryName(), false, ctx);
            FileSystemEntry targetFse = FileSystem.findEntry(VirtualServer.find(event.getTargetServer()), 
                    event.getTargetPath(), false, ctx);

            AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();

            Resource srcRes = null;
            boolean isTracked = false;
            // isTracked stays false for folders, so only a file-to-file copy carries the logging
            // flag over.
            if (srcFse instanceof FileSystemFile)
            {
                FileSystemFile file = (FileSystemFile)srcFse;
                isTracked = file.isLogging();
                srcRes = new ContentSystemFile(srcFse);
            }
            else
            {
                srcRes = new ContentSystemFolder(srcFse);
            }

            Resource targetRes = null;
            // The target is wrapped by its own type, not the source's, before its id is used for
            // alignments.
            if (targetFse instanceof FileSystemFile)
            {
                FileSystemFile file = (FileSystemFile)targetFse;

                //if the source was tracking, turn it on on the target
                if (isTracked)
                    file.setFileLogging(true);
                targetRes = new ContentSystemFile(targetFse);
            }
            else
            {
                targetRes = new ContentSystemFolder(targetFse);
            }

            // Removing first means the target ends with exactly the source's alignments. Any
            // alignment it had before the copy does not survive alongside the copied ones.
            mgr.removeAlignmentByItemId(targetRes.getId().toExternalString());
            mgr.copyAlignments(srcRes.getId(), targetRes.getId());

            //if source is a folder, queue up a recursive copy of the source alignments
            if (srcFse instanceof FileSystemDirectory)
            {
                // The casts hold as long as both wrappers were built as ContentSystemFolder, which
                // happens when the source is a directory and the target is not a FileSystemFile.
                QueueTask task = CopyAlignmentRecursiveQueuedOperation.createTask((ResourceFolder)srcRes,(ResourceFolder)targetRes);
                QueuedTaskManagerFactory.getInstance().addTask(task);

                // A separate operation is initialised from the same task and executed immediately,
                // in addition to the queued copy.
                CopyAlignmentRecursiveQueuedOperation op = new CopyAlignmentRecursiveQueuedOperation();
                op.init(task);
                op.execute();
            }

        }
        catch (BridelinException xe)
        {
            // The three catches log the same message, differing only in the exception passed.
            LogServiceFactory.getInstance().logError("Problem in fileSystemEntryCopied event", xe);
        }
        catch (PersistenceException pe)
        {
            LogServiceFactory.getInstance().logError("Problem in fileSystemEntryCopied event", pe);
        }
        catch (ValidationException ve)
        {
            LogServiceFactory.getInstance().logError("Problem in fileSystemEntryCopied event", ve);
        }
    }

    /**
     * Use this to access the singleton instance.
     */
    public static FileSystemEntryCopiedAsyncListener getInstance()
    {
        // _singleton is declared last and set by its static initializer. A call made while the
        // class is still initializing, for example from the constructor, sees null and gets this
        // exception.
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
        // Registry key for isActive. This handler does not call isActive itself.
        return "bb.listener.filecopied.asynch";
    }

    /**
     * The private singleton instance
     */
    private static FileSystemEntryCopiedAsyncListener _singleton = new FileSystemEntryCopiedAsyncListener();
}
