/*
 * Filters changed files against the upload rules while the listener is active. The entry is looked
 * up again by name; missing entries and folders pass through. For a non-admin context, a file
 * whose mime type or extension is not permitted raises an unchecked exception with a localized
 * message, which leaves this handler and reaches the event's dispatcher. A failed lookup is only
 * logged.
 */
package blackboard.cms.events;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.FileFilterConfiguration;
import blackboard.platform.security.FileFilterConfigurationService;
import blackboard.util.FileUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryChangedListener;
import com.bridelin.storageServer.api.FileSystemFile;

/**
 * Synchronous implementation of the FileSystemEntryChangedListener. Rejects changed files
 * whose type or mime type is not permitted for upload.
 *
 */

public class FileSystemEntryChangedSynchronousListenerImpl extends FileSystemEntryListener implements FileSystemEntryChangedListener
{
    /**
     * Fetched once in the constructor and reused for every event this instance handles.
     */
    private final FileFilterConfiguration _fileFilterConfig;

    public FileSystemEntryChangedSynchronousListenerImpl()
    {
        _fileFilterConfig = FileFilterConfigurationService.getInstance();
    }

    /* (non-Javadoc)
     * @see com.bridelin.storageServer.api.FileSystemEntryChangedListener#fileSystemEntryChanged(com.bridelin.security.api.Context, com.bridelin.storageServer.api.FileSystemEntryChangedEvent)
     */
    @Override
    public void fileSystemEntryChanged(Context ctx, FileSystemEntryChangedEvent event)
    {
        // The registry flag under getRegistryKey falls back to isDefaultEnabled, which is true
        // here, so only a stored false value skips the filtering.
        if(!isActive())
        {
            return;
        }

        try
        {
            FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), event
                    .getFileSystemEntryName(), false, ctx);
            // An entry that cannot be found by name is ignored rather than treated as an error.
            if (null == fse)
            {
                return;
            }

            // Only files are checked, so a changed directory never reaches the filters.
            if (fse instanceof FileSystemFile)
            {
                FileSystemFile fsf = (FileSystemFile) fse;
                // administrators are not subject to the file filters
                if (!BridelinContextUtil.isAdminSecurityManager(ctx))
                {
                    String mimeType = fsf.getFileMimeType();
                    String fileName = fsf.getName();
                    // The extension comes from the entry's name. Both the mime type and the
                    // extension must be permitted, so an allowed mime type with a blocked
                    // extension still throws.
                    String fileType = FileUtil.getFileExtension(fileName);
                    // prune file filters based on type and mime type
                    if (!_fileFilterConfig.isUploadPermittedMimeType(mimeType) || !_fileFilterConfig.isUploadPermittedFileType(fileType)) 
                    {
                        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
                        // RuntimeException is not a BridelinException, so the catch below does not
                        // swallow it and it propagates out of fileSystemEntryChanged.
                        throw new RuntimeException(bundle.getString("common.error.file.cannot.upload", fileName));
                    }
                }

            }
        }
        catch (BridelinException xe) 
        {
            // Only the lookup failure lands here; the entry is then neither accepted nor rejected,
            // just logged.
            LogServiceFactory.getInstance().logError("Error looking up filesystem entry", xe);
        }

    }

    @Override
    public boolean isAsynchronous()
    {
        // false marks this listener as synchronous, unlike the copy listener.
        return false;
    }

    @Override
    public boolean isDefaultEnabled()
    {
        return true;
    }

    @Override
    public String getRegistryKey()
    {
        // Registry key read by isActive to enable or disable this listener.
        return "bb.listener.filechanged";
    }

}
