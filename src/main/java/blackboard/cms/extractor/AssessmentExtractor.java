/*
 * Copies local files into the content system repository for one course, one file per call.
 * extractAssessments must run first. It makes sure the course directories exist, checks that the
 * root location is a writable directory, records that directory's owner and the slash-terminated
 * destination path, and then commits. addFileToCS stores each file under a collision-free name
 * owned by that same principal. It commits or rolls back each file on its own and reports renames
 * and additions through the event manager.
 */
package blackboard.cms.extractor;

import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.apis.FileImport;
import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.data.course.Course;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.QuotaExceededException;

import java.io.File;
import java.io.FileInputStream;

public class AssessmentExtractor
{
    private final Course _course;
    private final String _rootLocation;
    /**
     * Set by extractAssessments to the root location with a trailing slash, and null until that
     * call succeeds.
     */
    private String _destLocation;
    /**
     * Repository context shared by the two public methods. It is nulled after each addFileToCS and
     * after a failed extractAssessments, and addFileToCS fetches a new one when it finds null.
     */
    private Context _ctx;
    /**
     * Owner of the destination directory, read in extractAssessments and given to every file that
     * addFileToCS creates; null before that call.
     */
    private String _ownerPrincipalId;
    private final FileExtractorEventManager _feem;
    private final BbResourceBundle _errorBundle;

    // The destination directory to copy to.
    private FileSystemDirectory _destFsd = null;
    
    // Run the request as admin user.
    private boolean _runAsAdmin = false;

    /**
     * runAsAdmin makes both public methods override the context's security manager before touching
     * the repository. The event manager starts with a status-log listener, and more can be added
     * through getFileExtractorEventManager.
     */
    public AssessmentExtractor(Course course, String rootLocation, boolean runAsAdmin)
    {
        _course = course;
        _rootLocation = rootLocation;
        _runAsAdmin = runAsAdmin;

        _feem = new FileExtractorEventManager();
        _feem.registerListener(new StatusLogExtractorListener());

        BundleManager bundleManager = BundleManagerFactory.getInstance();
        _errorBundle = bundleManager.getBundle("cs_errors");
    }

    public AssessmentExtractor(Course course, String rootLocation)
    {
        this(course, rootLocation, false);
    }
    
    public void extractAssessments() throws Exception
    {
        // A course without a set id cannot own repository directories, so the call fails before
        // any context is opened.
        if(_course.getId() == null || !_course.getId().isSet())
        {
            throw new RuntimeException("Course Id is not set.");
        }

        // Stays false unless the commit at the end is reached, so any exception on the way leads
        // to the rollback in the finally block.
        boolean commitSucceeded = false;

        try
        {
            // Ensure that the course directories exist in the repository.
            DirectoryStructure.createCourseDirectories(_course);

            // Get the context.
            _ctx = BridelinContextUtil.getContext();

            if (_runAsAdmin)
            {
                BridelinContextUtil.overrideSecurityManager(_ctx);
            }

            // Verify that the destination location exists and is a directory, and the Context can write into it.
            try
            {
                // An entry that exists but is not a directory leaves _destFsd null and throws the
                // "not a directory" message, which the IllegalArgumentException handler does not
                // catch. An IllegalArgumentException from the lookup instead falls through to the
                // "does not exist" check below.
                if(BridelinFileSystemUtil.loadFileSystemEntryByRequest(_rootLocation, _ctx) instanceof FileSystemDirectory)
                {
                    _destFsd = (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(_rootLocation, _ctx);
                }
                
                if(_destFsd == null)
                {
                    throw new CSFileSystemException(_rootLocation + " does not exist or is not a directory.");
                }
            }
            catch(IllegalArgumentException iae)
            {
                // the entry doesn't exist.
                _destFsd = null;
            }

            if(_destFsd == null)
            {
                throw new CSFileSystemException("Directory " + _rootLocation + " does not exist.");
            }

            if(!_ctx.isEntryWriteable(_destFsd))
            {
                throw new CSFileSystemException("User does not have permissions to write to directory " + _rootLocation + ".");
            }

            _ownerPrincipalId = _destFsd.getEntryOwnerPrincipalID();

            _destLocation = _rootLocation;
            // Example: a root of /courses/C1 becomes /courses/C1/, while /courses/C1/ is kept as
            // is.
            if(!_destLocation.endsWith("/"))
            {
                _destLocation += "/";
            }

            _ctx.commitContext();
            commitSucceeded = true;
            
        }
        finally
        {
            if(!commitSucceeded)
            {
                // On failure the context is rolled back, the admin override is undone, and the
                // context is dropped, so a later addFileToCS starts from a fresh one.
                BridelinContextUtil.rollbackContext(_ctx);
                
                if (_runAsAdmin)
                {
                    BridelinContextUtil.restoreSecurityManager(_ctx);
                }
                _ctx = null;
            }
        }   
    }
    
    public String addFileToCS(String strDestination, File f) throws Exception
    {
        if(_ctx == null)
        {
            _ctx = BridelinContextUtil.getContext();
        }

        // Surrounding whitespace is trimmed from the destination path before it is used for the
        // name lookup and for the created file.
        String dest = strDestination.trim();

        // Get a unique file name.
        String newName = BridelinFileSystemUtil.getNextSafeFileName(dest, f.getName(), _ctx);

        // Only regular files are stored. For a directory or a missing path nothing is created, but
        // the safe name computed above is still returned.
        if(f.isFile())
        {
            // A changed name means the original collided in the destination. Listeners hear of it
            // only while the event manager is between extractionStarted and extractionFinished.
            if(!newName.equals(f.getName()))
            {
                _feem.fileRenamed(dest, f.getName(), newName);
            }

            boolean commitSucceeded = false;
            
            try
            {
                if (_runAsAdmin)
                {
                    BridelinContextUtil.overrideSecurityManager(_ctx);
                }

                FileInputStream fis = new FileInputStream(f);
                // The MIME type is looked up from the final, possibly renamed name rather than
                // from the local file's name.
                String mimeType = FileImport.getMimeType(newName);

                // Set the owner to the owner of the destination directory.
                CreateFileData cfd = new CreateFileData(BridelinContextUtil.getVirtualServer(), 
                                                        dest, 
                                                        newName, 
                                                        mimeType, 
                                                        getOwnerPrincipalID(), 
                                                        fis);

                FileSystem.createFile(cfd, _ctx);

                // Each file is committed on its own, so a later failing file does not undo files
                // already stored.
                _ctx.commitContext();
                
                commitSucceeded = true;
                
                _feem.fileAdded(dest, newName);
            }
            catch(QuotaExceededException qee)
            {
                // A quota failure becomes a CSFileSystemException with a localized message. The
                // finally block still rolls back this file's work because the commit was not
                // reached.
                throw new CSFileSystemException(_errorBundle.getString("error.quota.exceeded.assessment"));
            }
            finally
            {
                if(!commitSucceeded)
                {
                    BridelinContextUtil.rollbackContext(_ctx);
                }

                // The admin override set at the start of this call is undone whether or not the
                // file was stored.
                if (_runAsAdmin)
                {
                    BridelinContextUtil.restoreSecurityManager(_ctx);
                }

                // Dropping the context makes the next call fetch a fresh one at its top.
                _ctx = null;
            }
        }

        return newName;
    }
    
    public String getOwnerPrincipalID()
    {
        return _ownerPrincipalId; 
    }
    
    public Course getCourse()
    {
        return _course;
    }
    
    public String getDestinationLocation()
    {
        return _destLocation;
    }
    
    public FileExtractorEventManager getFileExtractorEventManager()
    {
        return _feem;
    }
}
