/*
 * Extracts a course's content-area files into a repository directory, under a new base directory
 * named for the course. Callers queue content areas with addCourseToc and then call extract.
 * extract validates the target, opens a repository context and a database connection, and creates
 * the base directory. It then hands each queued area to a ContentFileExtractor, which calls back
 * into addFileToCS and addDirectoryToCS. Those two methods use the shared _ctx and owner id that
 * extract sets, commit after each entry, and report every addition, rename and quota error to the
 * event manager.
 */
package blackboard.cms.extractor;

import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.apis.FileImport;
import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.db.ConnectionManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.QuotaExceededException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CourseFileExtractor
{
    private final Course _course;
    private final String _rootLocation;
    /**
     * Set during extract to the slash-terminated root plus the created base directory name.
     * ContentFileExtractor uses it as the parent path for top-level content.
     */
    private String _destLocation;
    /**
     * Non-null only while extract runs. addFileToCS and addDirectoryToCS depend on it, so they
     * must be called from within extract.
     */
    private Context _ctx;
    private String _ownerPrincipalId;
    private final FileExtractorEventManager _feem;
    /**
     * Content areas to extract, processed in insertion order; a toc added twice is extracted
     * twice.
     */
    private final List<CourseToc> _courseTocs;

    private final BbResourceBundle _extractorBundle;
    private final BbResourceBundle _errorBundle;
    
    // Run the request as admin user.
    private boolean _runAsAdmin = false;
    
    public CourseFileExtractor(Course course, String rootLocation, boolean runAsAdmin)
    {
        _course = course;
        _rootLocation = rootLocation;
        _runAsAdmin = runAsAdmin;

        _courseTocs = new ArrayList<CourseToc>();
        _feem = new FileExtractorEventManager();
        _feem.registerListener(new StatusLogExtractorListener());

        BundleManager bundleManager = BundleManagerFactory.getInstance();

        _extractorBundle = bundleManager.getBundle("cs_extractor");
        _errorBundle = bundleManager.getBundle("cs_errors");
    }
    
    public CourseFileExtractor(Course course, String rootLocation)
    {
        this(course, rootLocation, false);
    }
    
    public void extract() throws Exception
    {
        if(_course.getId() == null || !_course.getId().isSet())
        {
            throw new RuntimeException("Course Id is not set.");
        }

        boolean commitSucceeded = false;
        Connection con = null;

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

            // The connection is passed to every ContentFileExtractor for loading content and is
            // released in the outer finally block.
            con = ConnectionManager.getDefaultConnection();

            // Get the directory.
            FileSystemEntry destFsd = BridelinFileSystemUtil.loadFileSystemEntryByRequest(_rootLocation, _ctx);

            // Any existing entry is accepted here; there is no check that it is a directory.
            if(destFsd == null)
            {
                throw new CSFileSystemException("Directory " + _rootLocation + " does not exist.");
            }

            if(!_ctx.isEntryWriteable(destFsd))
            {
                throw new CSFileSystemException("User does not have permissions to write to directory " + _rootLocation + ".");
            }

            // Every file and directory created during this run is owned by this principal.
            _ownerPrincipalId = destFsd.getEntryOwnerPrincipalID();

            // now do the actual copy.
            _destLocation = _rootLocation;

            if(!_destLocation.endsWith("/"))
            {
                _destLocation += "/";
            }
            
            // Extract into a new base directory named after the course.
            String baseDir = _extractorBundle.getString("extract.root.directory.name", new String[] { _course.getCourseId() });
            // The base name comes from the cs_extractor bundle with the course id as its
            // parameter. addDirectoryToCS may rename it on collision, and the name actually used
            // is what gets appended. The parent path given is the entry's getName().
            _destLocation += addDirectoryToCS(destFsd.getName(), baseDir);

            // Raises the event manager's in-progress flag. Events sent before this point,
            // including the base directory's directoryAdded, never reach listeners.
            _feem.extractionStarted(this);

            try
            {
                Iterator<CourseToc> itr = _courseTocs.iterator();
                while(itr.hasNext())
                {
                    CourseToc courseToc = itr.next();
                    _feem.areaStarted(courseToc.getLabel());
                    // Each area gets its own extractor, which calls back into this object's
                    // addFileToCS and addDirectoryToCS.
                    ContentFileExtractor cfe = new ContentFileExtractor(this, courseToc);
                    cfe.extract(con);
                    _feem.areaFinished(courseToc.getLabel());
                }
            }
            finally
            {
                // Run in a finally so listeners always see the end of the run; the HTML log, for
                // example, closes its list even when an area throws.
                _feem.extractionFinished();
            }

            _ctx.commitContext();
            commitSucceeded = true;
        }
        finally
        {
            ConnectionManager.releaseDefaultConnection(con);

            // Because addFileToCS and addDirectoryToCS commit after each entry, this rollback
            // covers only work done since the last of those commits.
            if(!commitSucceeded)
            {
                // abort
                BridelinContextUtil.rollbackContext(_ctx);
            }

            // Unlike the rollback, the admin override is undone on both success and failure.
            if (_runAsAdmin)
            {
                BridelinContextUtil.restoreSecurityManager(_ctx);
            }

            // After extract returns there is no context left for addFileToCS or addDirectoryToCS
            // to use.
            _ctx = null;
        }
    }
    
    public void addCourseToc(CourseToc courseToc)
    {
        _courseTocs.add(courseToc);
    }
    
    public String addFileToCS(String dest, File f) throws Exception
    {
        // The decoded name, not the on-disk name, is what the collision check, the events and the
        // stored entry use.
        String decodedfilename = FileUtil.decodeFileName(f.getName());
        
        // Get a unique file name.
        String newName = BridelinFileSystemUtil.getNextSafeFileName(dest, decodedfilename, _ctx);

        // Files are streamed into the repository, and directories are recreated and filled
        // recursively. Anything else is skipped, but its safe name is still returned.
        if(f.isFile())
        {
            if(!newName.equals(decodedfilename))
            {
                _feem.fileRenamed(dest, decodedfilename, newName);
            }

            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(f);
                String mimeType = FileImport.getMimeType(newName);

                // Set the owner to the owner of the destination directory.
                CreateFileData cfd = new CreateFileData(BridelinContextUtil.getVirtualServer(), 
                                                        dest, 
                                                        newName, 
                                                        mimeType, 
                                                        getOwnerPrincipalID(), 
                                                        fis);

                FileSystem.createFile(cfd, _ctx);

                // Commits each file on its own, so one failing file does not discard earlier ones.
                _ctx.commitContext();
                _feem.fileAdded(dest, newName);
            }
            catch(QuotaExceededException qee)
            {
                // A quota failure rolls back only this file and is reported as an error event.
                // Extraction then continues with the next entry instead of throwing.
                _ctx.rollbackContext();
                _feem.errorAddingFile(dest, newName, _errorBundle.getString("error.quota.exceeded"));
            }
            finally
            {
                if(fis != null)
                {
                    // The local input stream is closed whether or not the upload succeeded.
                    fis.close();
                }
            }
        }
        else if(f.isDirectory())
        {
            if(!newName.equals(decodedfilename))
            {
                _feem.directoryRenamed(dest, decodedfilename, newName);
            }

            // addDirectoryToCS runs its own collision check on newName before it creates the
            // directory.
            addDirectoryToCS(dest, newName);

            // Now add all the files to that directory.
            String dirPath = dest + "/" + newName;

            // Children go under dest + "/" + newName; for example, dest /a/b and directory img
            // give /a/b/img.
            File[] files = f.listFiles();

            // listFiles returns null on an I/O error, in which case no children are added.
            if(files != null)
            {
                for(File file : files)
                {
                    addFileToCS(dirPath, file);
                }
            }
        }

        return newName;
    }
    
    public String addDirectoryToCS(String dest, String destName) throws Exception
    {
        // The path is normalised with removeExtraSlashes before the collision check and the
        // creation use it.
        dest = BridelinUtil.removeExtraSlashes(dest);
        String newName = BridelinFileSystemUtil.getNextSafeFileName(dest, destName, _ctx);
        
        if(!newName.equals(destName))
        {
            _feem.directoryRenamed(dest, destName, newName);
        }
        
        // Set the owner to the owner of the destination directory.
        CreateDirectoryData cdd = new CreateDirectoryData(BridelinContextUtil.getVirtualServer(), 
                                                          dest, 
                                                          newName,
                                                          getOwnerPrincipalID());
    
        FileSystem.createDirectory(cdd, _ctx);
        // The new directory is committed at once, independent of any work that follows.
        _ctx.commitContext();
        _feem.directoryAdded(dest, newName);
        
        // Callers append the returned name, which may differ from destName, to build the child
        // path.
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

    public boolean getRunAsAdmin()
    {
        return _runAsAdmin;
    }
}
