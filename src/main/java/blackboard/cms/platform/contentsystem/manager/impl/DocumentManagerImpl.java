package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.base.FormattedText;
import blackboard.cms.access.ObjectAvailableManager;
import blackboard.cms.apis.FileImport;
import blackboard.cms.cxutil.VTBEParserUtil;
import blackboard.cms.filesystem.CSContext;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.data.ContentSystemFile;
import blackboard.cms.platform.contentsystem.data.ContentSystemFolder;
import blackboard.cms.platform.contentsystem.data.ContentSystemResourceURL;
import blackboard.cms.util.CSConfig;
import blackboard.cms.util.export.CSFileExporter;
import blackboard.cms.bridelin.FileSystemEntryProcessor;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.cms.bridelin.impl.BridelinSetup;
import blackboard.cms.bridelin.security.FileSystemGrantAllSecurityManager;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.data.registry.UserRegistryUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.ICSResourceLinkWrapper;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.IDocumentManagerEx;
import blackboard.platform.contentsystem.service.AlignmentManagerWrapper;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.contentsystem.service.SaveEmbeddedFilesStrategy;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.DisabledContentAreaFileSystemException;
import blackboard.platform.filesystem.DiskQuotaException;
import blackboard.platform.filesystem.DuplicateFileException;
import blackboard.platform.filesystem.FailedToFindException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.Location;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.JspResourceIncludeUtil;
import blackboard.platform.session.BbSession;
import blackboard.servlet.util.TextboxTinyMceUtil;
import blackboard.text.content.ContentUtil;
import blackboard.util.CollectionUtils;
import blackboard.util.FileUtil;
import blackboard.util.IOUtil;
import blackboard.util.ServletForwardCapture;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.export.FileExporterException;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemNullResource;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.webui.BbWebuiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A class containing low-level methods that allow access to the Content System functionality. <br/>
 * 
 * Using the Document Manager, applications can store files in the Content System, publish or update
 * content, and perform file and directory operations such as copy, move and remove. In addition, the
 * document manager has methods to manage the file system home_directory for a course.
 */
public class DocumentManagerImpl extends ResourceLoader implements DocumentManagerEx
{
    /** The url template use for outputting urls in html anchor tags */
    private static final String HREF_URL_TEMPLATE = "href=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav%1$s\"";

    /** The url template use for outputting urls in html image tags */
    private static final String SRC_URL_TEMPLATE = "src=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav%1$s\"";
    /**
     * Group 1 is the link value between the quotes. For src="a.png" it is "a.png". A space or
     * either kind of quote is accepted right after the "=".
     */
    private static final Pattern PATTERN_SRC_URL = Pattern.compile("src=[\\s\"']([^\"']+)(\"|')", Pattern.CASE_INSENSITIVE);

    /** The url template use for outputting urls in html data tags */
    private static final String DATA_URL_TEMPLATE = "data=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav%1$s\"";

    /** The url template use for outputting urls in html anchor tags */
    private static final String ARTIFACT_HREF_URL_TEMPLATE = "href=\"/bbcswebdav%1$s\"";

    /** The url template use for outputting urls in html image tags */
    private static final String ARTIFACT_SRC_URL_TEMPLATE = "src=\"/bbcswebdav%1$s\"";

    /** The url template use for outputting urls in html data tags */
    private static final String ARTIFACT_DATA_URL_TEMPLATE = "data=\"/bbcswebdav%1$s\"";

    /** The url template use for outputting urls for private document in html anchor tags */
    private static final String PRIVATE_DOCUMENT_HREF_URL_TEMPLATE = "href=\"@X@EmbeddedFile.cslocation@X@%1$s\"";

    /** The url template use for outputting urls for private document in html image tags */
    private static final String PRIVATE_DOCUMENT_SRC_URL_TEMPLATE = "src=\"@X@EmbeddedFile.cslocation@X@%1$s\"";

    /** The url template use for outputting urls for private document in html data tags */
    private static final String PRIVATE_DOCUMENT_DATA_URL_TEMPLATE = "data=\"@X@EmbeddedFile.cslocation@X@%1$s\"";

    /** The "ppg" directory below the course root; files in it are not taken as embedded files */
    private static final String PPG_DIR = "ppg";

    public ResourceFolder createFolder(String parentLocation, String child)
                    throws KeyNotFoundException, PersistenceException
    {

        FileSystemDirectory fsd = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        parentLocation = FileSystemUtil.stripTrailingSlash(parentLocation);

        try
        {

            // Make sure we have a valid parent:

            fsd =
                (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(parentLocation, ctx);

            // Parent not found:

            if (fsd == null)
                throw new KeyNotFoundException("could not find parent: " + parentLocation);

            // Create the new folder:

            CreateDirectoryData cdd =
                new CreateDirectoryData(BridelinContextUtil.getVirtualServer(),
                                        parentLocation,
                                        child,
                                        BlackboardUser.bbUserIdToBridelinPrincipalID(ContextManagerFactory.getInstance()
                                                        .getContext().getUser().getId()));

            // Now create the folder

            fsd = FileSystem.createDirectory(cdd, ctx);

        }

        // Propagate?

        catch (KeyNotFoundException knf)
        {
            throw knf;
        }

        // Otherwise, wrap the exception as a PersistenceException:

        catch (Exception exc)
        {
            throw new PersistenceException("Could not create folder.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }

        // Now make a folder from it.

        return getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fsd));
    }

    @Override
    public ResourceFolder loadFolder(String location) throws KeyNotFoundException, PersistenceException
    {

        FileSystemDirectory fsd = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {

            // Make sure we have a valid parent:

            fsd =
                (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Parent not found:

            if (fsd == null)
                throw new KeyNotFoundException("could not find parent: " + location);
        }

        // Propagate?

        catch (KeyNotFoundException knf)
        {
            throw knf;
        }

        // Otherwise, wrap the exception as a PersistenceException:

        catch (Exception exc)
        {
            throw new PersistenceException("Could not create folder.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }

        // Now make a folder from it.

        return getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fsd));
    }

    @Override
    public ResourceFile createFile(String location,
                                   String name,
                                   InputStream iStream,
                                   IDocumentManager.DuplicateFileHandling fCondition)
                    throws KeyNotFoundException, PersistenceException
    {

        FileSystemDirectory fsd = null;
        FileSystemFile fsf = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {

            // Make sure we have a valid parent:

            fsd =
                (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Parent not found:

            if (fsd == null)
                throw new KeyNotFoundException("could not find parent: " + location);

            // Now, create the new file:

            String defaultOwner = fsd.getEntryOwnerPrincipalID();

            StringBuilder sb = new StringBuilder();
            sb.append(location);
            sb.append("/");
            sb.append(name);

            // Check the duplicate naming condition:

            switch (fCondition)
            {
                case Replace:
                {
                    // The file is owned by the parent folder's owner whenever there is no context
                    // user.
                    writeToContentSystem(ctx, sb.toString(), iStream, true, defaultOwner);
                    break;
                }
                case Rename:
                {
                    // The automatic rename works on a local file, so the stream is
                    // written to a temp file first.
                    File tmpDir = FileSystemServiceFactory.getInstance().getTempDirectory();
                    File tmpFile = new File(tmpDir, FileUtil.encodeFileName(name));
                    FileUtil.writeStreamToFile(iStream, tmpFile);
                    // The automatic rename may store the file under another name, which is why the
                    // lookup below uses the returned URL instead of location/name.
                    List<String> csUrls = writeToContentSystemWithAutomaticRename(tmpFile, location, name);
                    FileUtil.delete(tmpDir);
                    // The file may have been written under a new name, so look it up by its url
                    sb.setLength(0);
                    sb.append(csUrls.get(0));
                    break;
                }
                case ThrowError:
                {
                    writeToContentSystem(ctx, sb.toString(), iStream, false, defaultOwner);
                    break;
                }
                default:
                    break;
            }

            // The created file is looked up again by its path or URL, so the returned resource
            // reflects what was stored.
            fsf =
                (FileSystemFile) BridelinFileSystemUtil.findFileSystemEntryByRequest(sb.toString(),
                                                                                   ctx);
        }

        // Propagate?

        catch (KeyNotFoundException knf)
        {
            throw knf;
        }

        // Otherwise, wrap the exception as a PersistenceException:

        catch (Exception exc)
        {
            throw new PersistenceException("Could not create file.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }

        // Now make a file from it.

        return getProxyInstance(ResourceFile.class, new ContentSystemFile(fsf));
    }

    @Override
    public ResourceFile loadFile(String location) throws KeyNotFoundException, PersistenceException
    {
        FileSystemEntry fse = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {

            // Make sure we have a valid entry:

            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Entry not found:

            if (fse == null)
                throw new KeyNotFoundException("could not find resource: " + location);
        }

        // Propagate?

        catch (KeyNotFoundException knf)
        {
            throw knf;
        }

        // Otherwise, wrap the exception as a PersistenceException:

        catch (Exception exc)
        {
            throw new PersistenceException("Could not load resource.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }

        // Only files are returned. Any other entry type raises IllegalArgumentException after the
        // context is released.
        if (fse instanceof FileSystemFile)
            return getProxyInstance(ResourceFile.class, new ContentSystemFile(fse));

        throw new IllegalArgumentException("Invalid type " + fse.getClass() + " for " + location);
    }

    public void enableFileVersions(String location, boolean enable) throws KeyNotFoundException, PersistenceException
    {
        FileSystemEntry fse = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {

            // Make sure we have a valid entry:

            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Entry not found:

            if (fse == null)
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               location);

                // A missing entry and an entry that is not a file both give the same not-found
                // message.
                throw new KeyNotFoundException(message);
            }
            else if (!(fse instanceof FileSystemFile))
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               location);

                throw new KeyNotFoundException(message);
            }

            FileSystemFile fsf = (FileSystemFile) fse;

            fsf.setFileRevisionable(enable);

        }

        // Propagate?

        catch (KeyNotFoundException knf)
        {
            throw knf;
        }

        // Otherwise, wrap the exception as a PersistenceException:

        catch (Exception exc)
        {
            throw new PersistenceException("Could not load resource.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    @Override
    public String copy(String sourceLocation,
                       String targetLocation,
                       IDocumentManager.DuplicateFileHandling fCondition)
                    throws KeyNotFoundException, PersistenceException
    {

        String bridelinIdUrl = null;

        FileSystemEntry newFse = null;
        FileSystemEntry fse = null;

        Context ctx = null;
        boolean contextCommitSucceed = false;

        // On the off-chance this thing was formatted in some REST-ish style.
        sourceLocation = FileSystemUtil.stripTrailingSlash(sourceLocation);
        targetLocation = FileSystemUtil.stripTrailingSlash(targetLocation);

        try
        {
            ctx = BridelinContextUtil.getContext();

            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(sourceLocation, ctx);

            if (fse == null)
                throw new KeyNotFoundException("could not find sourceLocation: " + sourceLocation);

            String fileName = FileSystemUtil.getBaseName(sourceLocation);
            String principalId =
                BlackboardUser.bbUserIdToBridelinPrincipalID(ContextManagerFactory.getInstance()
                                .getContext()
                                .getUser()
                                .getId());
            boolean overwrite = false;

            switch (fCondition)
            {
                case Replace:
                {
                    overwrite = true;
                    break;
                }
                case Rename:
                {
                    // Pick a file name that is not yet used in the target location.
                    fileName = BridelinFileSystemUtil.getNextSafeFileName(targetLocation, fileName, ctx);
                    break;
                }
                case ThrowError:
                default:
                {
                    // Duplicates are not overwritten.
                    overwrite = false;
                    break;
                }
            }

            newFse =
                fse.copyToLocal(-1,
                                BridelinContextUtil.getVirtualServer(),
                                targetLocation,
                                fileName,
                                principalId,
                                overwrite);

            ctx.commitContext();
            contextCommitSucceed = true;
        }
        catch (KeyNotFoundException knf)
        {
            throw knf;
        }
        catch (Exception e)
        {
            Exception exc = e;
            // A quota failure is turned into a DiskQuotaException with a localized message. The
            // caller still receives it wrapped in a PersistenceException.
            if (exc instanceof QuotaExceededException)
            {
                String msg =
                    (String) LocalizationUtil.getBundleString("cs_errors", "QUOTA_EXCEEDED_ERROR");
                exc = new DiskQuotaException(msg, exc);
            }

            throw new PersistenceException("Could not copy contents.", exc);
        }
        finally
        {
            // A failed copy is rolled back. A missing source also lands here, because no commit
            // happened.
            if (!contextCommitSucceed)
            {
                try
                {
                    ctx.rollbackContext();
                }
                catch (BridelinException ignore)
                {};
            }
        }

        // Populate the return data value:

        if (newFse != null)
            bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(newFse.getEntryID());

        return bridelinIdUrl;
    }

    public void move(String sourceLocation, String targetLocation, IDocumentManager.DuplicateFileHandling fCondition)
                    throws KeyNotFoundException, PersistenceException
    {
        move(sourceLocation, targetLocation, fCondition, false);
    }

    @Override
    public void move(String sourceLocation, String targetLocation, IDocumentManager.DuplicateFileHandling fCondition, boolean overrideSecurityManager)
                    throws KeyNotFoundException, PersistenceException
    {

        FileSystemEntry fse = null;

        Context ctx = null;
        boolean contextCommitSucceed = false;

        // On the off-chance this thing was formatted in some REST-ish style.
        sourceLocation = FileSystemUtil.stripTrailingSlash(sourceLocation);
        targetLocation = FileSystemUtil.stripTrailingSlash(targetLocation);

        try
        {
            ctx = BridelinContextUtil.getContext();

            // The override lasts until the finally block, which restores the security manager only
            // when it was overridden here.
            if (overrideSecurityManager)
            {
                BridelinContextUtil.overrideSecurityManager(ctx);
            }

            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(sourceLocation, ctx);

            if (fse == null)
                throw new KeyNotFoundException("could not find sourceLocation " + sourceLocation);

            String fileName = FileSystemUtil.getBaseName(sourceLocation);

            switch (fCondition)
            {
                // Replace and Rename always treat targetLocation as the parent folder. Only
                // ThrowError also accepts a full target path.
                case Replace:
                {
                    fse.move(targetLocation, fileName, true);
                    break;
                }
                case Rename:
                {
                    // Pick a file name that is not yet used in the target location.
                    fileName =
                        BridelinFileSystemUtil.getNextSafeFileName(targetLocation, fileName, ctx);

                    fse.move(targetLocation, fileName, false);
                    break;
                }
                case ThrowError:
                {
                    String newParentLocation = targetLocation;
                    String newFilename = fileName;
                    // The target is first taken as the new parent folder. If no entry exists
                    // there, the target is taken as the full new path when its parent exists. For
                    // example, moving "/a/x.txt" to "/b/y.txt", with "/b" present and "/b/y.txt"
                    // absent, gives parent "/b" and name "y.txt". If neither exists, the move is
                    // tried with the target as the parent and the move reports the failure.
                    FileSystemEntry targetFse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(targetLocation, ctx);
                    if (null == targetFse)
                    {
                        // The target may name the new entry inside an existing parent.
                        String targetParentName = FileSystemUtil.getParentFullName(targetLocation);
                        targetFse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(targetParentName, ctx);
                        if (null != targetFse)
                        {
                            newParentLocation = targetParentName;
                            newFilename = FileSystemUtil.getBaseName(targetLocation);
                        }
                    }
                    fse.move(newParentLocation, newFilename, false);
                    break;
                }
                default:
                {
                    break;
                }
            }

            ctx.commitContext();
            contextCommitSucceed = true;

        }
        catch (KeyNotFoundException knf)
        {

            throw knf;

        }
        catch (Exception exc)
        {

            throw new PersistenceException("Could not move contents.", exc);

        }
        finally
        {
            // Nothing is committed unless every step succeeded. A rollback failure is ignored so
            // that it cannot hide the original exception.
            if (!contextCommitSucceed)
            {
                try
                {
                    ctx.rollbackContext();
                }
                catch (Exception ignore)
                {};
            }
            if (overrideSecurityManager)
            {
                BridelinContextUtil.restoreSecurityManager(ctx);
            }
        }
    }

    /**
     * Accepts a location (file system root-relative path), and attempt to load
     * the specified Resource from the file system, <b>with the admin level access</b>
     *
     * @param location A file system root-relative resource uri.
     * @return The corresponding Resource, populated with contextual data.  If the location is
     *         invalid, or cannot be found in the specified file system, the method will return null.
     */
    public Resource getDocumentWithAdminContext(String location)
    {
        Context ctx = null;
        try
        {
            ctx = BridelinContextUtil.getContext();

            // Admin access is set on this context only for this lookup and is undone in the
            // finally block.
            BridelinContextUtil.overrideSecurityManager(ctx);

            return internalGetDocument(location, ctx);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);

        }
    }

    /**
     * Accepts a location (file system root-relative path), and attempt to load
     * the specified Resource from the file system.
     *
     * @param location A file system root-relative resource uri.
     * @return The corresponding Resource, populated with contextual data.  If the location is
     *         invalid, or cannot be found in the specified file system, the method will return null.
     */
    @Override
    public Resource getDocument(String location)
    {
        Context ctx = null;
        try
        {
            ctx = BridelinContextUtil.getContext();

            return internalGetDocument(location, ctx);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Accepts a request url (relative or absolute), and returns true or false depending on whether or not it
     * has been fetched via WebDAV.
     *
     * @param uri the request url used for the access request.
     * @return True if the given url indicates that the resource was requested via WebDAV. False otherwise.
     */
    @Override
    public boolean accessedViaWebDAV(String uri)
    {
        if (StringUtil.isEmpty(uri))
        {
            return false;
        }
        else
        {
            // The marker may appear anywhere in the URI, and the match is case-sensitive.
            return uri.indexOf("bbcswebdav") >= 0;
        }
    }

    /**
     * For a given relative bridelin file system web dav url, convert it to the appropriate relative bridelin
     * http root.
     *
     * @param relativeUri A relative, context bridelin file system href. e.g. "users/joe/foo.jsp".
     * @return The full url, e.g. "/bbcswebdav/users/joe/foo.jsp".
     */
    public String getRelativeWebDAVURI(String relativeUri)
    {
        if (StringUtil.isEmpty(relativeUri))
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getWebDAVServletPath());
        // A slash is added only when the relative URI lacks one, so "x/a.txt" and "/x/a.txt" both
        // become "<prefix>/x/a.txt".
        if (!relativeUri.startsWith("/"))
        {
            sb.append("/");
        }
        sb.append(relativeUri);
        return sb.toString();
    }

    // Backing store for webDAV prefix 
    private String _webDAVPrefix;

    /**
     * @return the WebDAV servlet path.  Defaults to /bbcswebdav
     */
    private String getWebDAVServletPath()
    {
        // The prefix is fetched again on every call while it is empty, and "/bbcswebdav" is used
        // whenever no prefix is configured.
        if (StringUtil.isEmpty(_webDAVPrefix))
        {
            _webDAVPrefix = BridelinData.getWebdavPrefix();
        }

        return StringUtil.valueOf(_webDAVPrefix, "/bbcswebdav");
    }

    /**
     * <p>
     * Returns the resources under the given folder, searched as deep as the search depth asks.
     * Only entries readable by the context user are returned.
     * </p>
     *
     * @param location The path to the folder.
     * @param searchDepth How deep to search below the folder.
     * @return The list of resources under the specified folder.
     * @throws FileSystemException when the location is a file or the entry cannot be accessed.
     */
    public List<Resource> getDocumentListing(String location, DocumentManagerEx.SearchDepth searchDepth)
                    throws FileSystemException
    {
        Context ctx = null;

        try
        {
            ctx = BridelinContextUtil.getContext();
            FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(location, ctx);

            // A file location is rejected. Otherwise TOP lists the immediate children,
            // INCLUDE_CHILDREN passes true as the first listing flag, and any other depth collects
            // all readable entries recursively.
            if (fse instanceof FileSystemFile)
                throw new FileSystemException("Only folder location are valid for this operation.");

            FileSystemDirectory fsd = (FileSystemDirectory) fse;

            switch (searchDepth)
            {
                // Just hit the immediate children:

                case TOP:
                    return convertToResourceList(fsd.getReadableDirectoryContents(false, false));

                case INCLUDE_CHILDREN:
                    return convertToResourceList(fsd.getReadableDirectoryContents(true, false));

                // Otherwise, do the recursive call:

                default:
                    DocumentManagerFileSystemEntryProcessor processor =
                        new DocumentManagerFileSystemEntryProcessor();
                    BridelinFileSystemUtil.processReadableDirectoryContents(fsd,
                                                                          ctx,
                                                                          true,
                                                                          processor);
                    return processor.getDocList();
            }
        }
        catch (FileSystemException fsExc)
        {
            // FileSystemExceptions raised here pass through unchanged. Other failures are wrapped
            // with a generic message.
            throw fsExc;
        }
        catch (Exception exc)
        {
            throw new FileSystemException("Entry cannot be accessed.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * <p>
     * Internal helper class to collect entries from specified directory recursively.
     * </p>
     *
     */
    private class DocumentManagerFileSystemEntryProcessor extends FileSystemEntryProcessor
    {
        ////////////////////////////////////////////////////////////////////////////////
        // Private Member Variables
        ////////////////////////////////////////////////////////////////////////////////

        // List to hold files

        private List<Resource> _docList;

        // ///////////////////////////////////////////////////////////////////
        // Public Methods
        // ///////////////////////////////////////////////////////////////////

        /**
         * <p>
         * Constructs the FileSystemEntryProcessor.
         * </p>
         */
        public DocumentManagerFileSystemEntryProcessor()
        {
            _docList = new ArrayList<Resource>();
        }

        /**
         * <p>
         * Implementation of the process() abstract method in FileSystemEntryProcessor.
         * </p>
         *
         * @param entry
         * @throws Exception
         */
        @Override
        public void process(FileSystemEntry entry) throws Exception
        {
            // Directories become folders, and every other entry becomes a file, in the order the
            // recursive walk reports them.
            if (entry instanceof FileSystemDirectory)
                _docList.add(DocumentManagerImpl.this.getProxyInstance(ResourceFolder.class,
                                                                      new ContentSystemFolder(entry)));

            else
                _docList.add(DocumentManagerImpl.this.getProxyInstance(ResourceFile.class,
                                                                       new ContentSystemFile(entry)));

        }

        /**
         * <p>
         * Gets the list that contains all the resources under the given dir.
         * </p>
         *
         * @return list of resources.
         */
        public List<Resource> getDocList()
        {
            return _docList;
        }
    }

    /**
     * <p>
     * This is a helper method to get Resource objects from FSE array.
     * </p>
     *
     * @param entryList
     * @return
     */
    private List<Resource> convertToResourceList(FileSystemEntry[] entryList)
    {
        List<Resource> docList = new ArrayList<Resource>();

        for (FileSystemEntry entry : entryList)
        {
            // Any entry that is not a directory is wrapped as a file.
            if (entry instanceof FileSystemDirectory)
            {
                docList.add(getProxyInstance(ResourceFolder.class, new ContentSystemFolder(entry)));
            }
            else
            {
                docList.add(getProxyInstance(ResourceFile.class, new ContentSystemFile(entry)));
            }
        }
        return docList;
    }

    /**
     * <p>
     * Copies a content system file into a content system folder through a local temp file. An existing file
     * is overwritten only if the user specifies to.
     * </p>
     *
     * @param sourceFile The path to the source file
     * @param destinationFolder The path to the destination location in the bridelin file system, for purpose of copying the file
     * @param overwrite - True if the file should be overwritten. The exception would be thrown in otherwise.
     * @throws FileSystemException if any unexpected feedback is received during the operation.
     */
    public void copy(String sourceFile, String destinationFolder, boolean overwrite)
                    throws FileSystemException
    {
        String fileName = FileUtil.getFileName(sourceFile);
        File tempFile = writeToLocalTempDir(sourceFile, fileName);
        StringBuilder fileDestination = new StringBuilder();
        fileDestination.append(destinationFolder);
        fileDestination.append("/");
        fileDestination.append(fileName);
        try
        {
            // The source is copied through a local temp file that keeps the source's file name.
            // The input stream is closed before the temp file's directory is deleted.
            FileInputStream is = new FileInputStream(tempFile);
            try
            {
                writeToContentSystem(fileDestination.toString(), is, overwrite);
            }
            finally
            {
                IOUtil.silentClose(is);
            }
            FileUtil.delete(tempFile.getParentFile());
        }
        catch (IOException exc)
        {
            throw new FileSystemException("copy failed", exc);
        }
    }

    //
    // Home Directory Methods:
    //

    @Override
    public String getHomeDirectory(blackboard.data.course.Course crs)
    {
        String path = getUserSpecifiedHomeDirectory(crs);

        // An empty registry value means no home directory was set, so the default course or
        // organization folder is used.
        if (StringUtil.isEmpty(path))
        {
            path = getDefaultHomeDirectory(crs);
        }

        return path;
    }

    private String getUserSpecifiedHomeDirectory(Course crs)
    {
        return CourseRegistryUtil.getString(crs.getId(), "home_directory", "");
    }

    public boolean isUsingDefaultHomeDirectory(Course crs)
    {
        return StringUtil.isEmpty(getUserSpecifiedHomeDirectory(crs));
    }

    /**
     * Returns the course home directory for the given Course object.
     *
     * Do not internationalize the result.
     *
     */
    public String getDefaultHomeDirectory(blackboard.data.course.Course crs)
    {
        return getDefaultHomeDirectory(crs.getCourseId(), crs.getServiceLevelType() == Course.ServiceLevel.FULL);
    }

    public int getCourseHomeDirImmediateChildNum(String courseID, boolean isCourse)
                    throws PersistenceException
    {
        int childNum = 0;
        String homeDir = getDefaultHomeDirectory(courseID, isCourse);
        if (homeDir != null)
        {
            Context ctx = null;
            try
            {
                ctx = BridelinContextUtil.getContext();
                FileSystemDirectory fsd = (FileSystemDirectory) BridelinFileSystemUtil.findFileSystemEntryByRequest(
                                homeDir, ctx);
                // A home directory that cannot be found counts as having zero children rather than
                // raising an error.
                childNum = fsd.getNumberReadableImmediateChildren();
            }
            catch (FailedToFindException e)
            {
                return 0;
            }
            catch (BridelinException e)
            {
                throw new PersistenceException(
                                "Problem getting the number of immediate children of the home directory for the course",
                                e);
            }
            catch (FileSystemException e)
            {
                throw new PersistenceException(
                                "Problem getting the number of immediate children of the home directory for the course",
                                e);
            }
            finally
            {
                BridelinContextUtil.releaseContext(ctx);
            }
        }
        return childNum;
    }

    public String getDefaultHomeDirectory(String courseId, boolean isCourse)
    {
        StringBuilder sb = new StringBuilder();

        // The result is the courses or organizations top-level name, then "/", then the course id.
        // For course id "math101" it is "<courses top-level name>/math101".
        if (isCourse)
        {
            sb.append(BridelinData.Courses.getTLDName());
        }
        else
        {
            sb.append(BridelinData.Orgs.getTLDName());
        }

        sb.append("/");
        sb.append(courseId);

        return sb.toString();
    }

    /**
     * Updates the course home directory after checking that it is editable.  Important: Do not internationalize homeDir.
     */
    public void setHomeDirectory(Id courseId, String homeDir) throws FileSystemException
    {
        // The user must be able to read and write the folder before it is stored as the home
        // directory. setHomeDirectoryRegistry stores it without this check.
        assertDocumentIsEditable(homeDir);

        CourseRegistryUtil.setString(courseId, "home_directory", homeDir);
    }

    /**
     * Take the given Course reference and attempt to Find or Create its corresponding
     * home directory in the Bridelin file system. Returns the resource folder corresponding
     * to the course home directory.
     *
     * @param  crs The Course reference for which to find or create the home directory.
     * @return The course home directory, represented as a Resource.
     * @throws FileSystemException If the find or create of the course home directory failed.
     */
    @Override
    public ResourceFolder findOrCreateCourseHomeDirectory(Course crs) throws FileSystemException
    {
        Context ctx = BridelinContextUtil.getContext();

        try
        {
            // Creating the course root needs admin access. The override is restored in the finally
            // block.
            BridelinContextUtil.overrideSecurityManager(ctx);

            FileSystemDirectory courseHomeDir =  BridelinSetup.createCourseRootDirectory(
                BridelinData.getVirtualServer(), crs, ctx);

            return getProxyInstance(ResourceFolder.class, new ContentSystemFolder(courseHomeDir));
        }
        catch (PlugInException pex)
        {
            throw new FileSystemException(pex);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            // Restore the security manager that was overridden above
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    /**
     * Just set the HomeDirectory on the Registry without checking if its editable by user, etc.
     */
    @Override
    public void setHomeDirectoryRegistry(Id courseId, String homeDir)
    {
        CourseRegistryUtil.setString(courseId, "home_directory", homeDir);
    }

    //
    // VTBE Home Directory Methods
    //
    public String getVTBEHomeByContext()
    {
        String homePath = "";

        blackboard.platform.context.Context ctx = ContextManagerFactory.getInstance().getContext();

        // In a course, the course's target location is used, falling back to the course home
        // directory. Otherwise the user's target location is used, falling back to the system's.
        if (ctx.hasCourseContext())
        {
            homePath = getVTBEHome(ctx.getCourse());
        }
        else
        {
            // Get the Target path from User Registry:
            homePath =
                UserRegistryUtil.getString(ctx.getUserId(),
                                           "bbcms_target_location",
                                           "");

            if (StringUtil.isEmpty(homePath))
            {
                homePath =
                    SystemRegistryUtil.getString("bbcms_target_location",
                                                 "");
            }
        }

        // Return it:
        return homePath;
    }

    public void setVTBEHomeByContext(String homeDir) throws FileSystemException
    {
        // We have to check the context to see if this is for a course...
        // or if we are dealing with a user:

        blackboard.platform.context.Context ctx = ContextManagerFactory.getInstance().getContext();

        // The course branch checks editability inside setVTBEHome. Both branches therefore refuse
        // a folder the user cannot read and write.
        if (ctx.hasCourseContext())
            setVTBEHome(ctx.getCourse().getId(), homeDir);
        else
        {
            assertDocumentIsEditable(homeDir);

            UserRegistryUtil.setString(ctx.getUser().getId(),
                                       "bbcms_target_location",
                                       homeDir);
        }
    }

    public String getVTBEHome(Course course)
    {
        String homePath =
            CourseRegistryUtil.getString(course.getId(), "bbcms_target_location", "");

        if (StringUtil.isEmpty(homePath))
            homePath = getHomeDirectory(course);

        return homePath;
    }

    public void setVTBEHome(Id courseId, String homeDir) throws FileSystemException
    {
        assertDocumentIsEditable(homeDir);
        CourseRegistryUtil.setString(courseId, "bbcms_target_location", homeDir);
    }

    // In a course context the target is the course home directory. Otherwise, when the request
    // comes from a content area, the user's registry target location is used. The system
    // registry target location is the fallback.
    public String getLocationByContext()
    {
        String path = "";

        blackboard.platform.context.Context ctx = ContextManagerFactory.getInstance().getContext();

        // Unlike getVTBEHomeByContext, a course context uses the home directory directly, and the
        // user registry is consulted only for requests whose URL contains "contentarea".
        if (ctx.hasCourseContext())
        {
            path = getHomeDirectory(ctx.getCourse());
        }
        else if (null != ctx.getRequestUrl() && ctx.getRequestUrl().indexOf("contentarea") > -1)
        {
            // Get the Target path from User Registry:
            path = UserRegistryUtil.getString(ctx.getUserId(), "bbcms_target_location", "");
        }

        if (StringUtil.isEmpty(path))
        {
            path =
                SystemRegistryUtil.getString("bbcms_target_location",
                                             "");
        }

        return path;
    }

    public void writeToLocalFileSystem(String source, File target) throws blackboard.platform.filesystem.FileSystemException
    {
        FileOutputStream fileOs = null;

        try
        {
            fileOs = new FileOutputStream(target);

            writeToLocalOutputStream(source, fileOs);
        }
        catch (Exception exc)
        {
            throw new blackboard.platform.filesystem.FileSystemException("BridelinFilePersister failure", exc);
        }
        finally
        {
            // The target stream is closed even when the copy fails.
            IOUtil.silentClose(fileOs);
        }
    }

    public File writeToLocalTempDir(String source, String targetFileName)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        // Write to the local tmp dir:

        File tempDir = FileSystemServiceFactory.getInstance().getTempDirectory();

        // Also, figure out who to send the output too:

        File tempFile = new File(tempDir, FileUtil.encodeFileName(targetFileName));

        // Write it:

        writeToLocalFileSystem(source, tempFile);

        return tempFile;
    }

    @Override
    public void writeToLocalOutputStream(String source, OutputStream os)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        Context ctx = null;

        try
        {
            ctx = BridelinContextUtil.getContext();

            FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(source, ctx);

            if (!((fse instanceof FileSystemFile)))
                throw new Exception("File not returned");

            FileSystemFile file = (FileSystemFile) fse;

            // Copy out in chunks of 10240 bytes:

            long bytesLeftToRead = 0;
            long fileSize = file.getEntrySize(); // Do only once!
            bytesLeftToRead = fileSize;

            // The file is copied in chunks of at most 10240 bytes, and each chunk starts at
            // fileSize - bytesLeftToRead. For a 25000-byte file the reads are at offsets 0, 10240
            // and 20480 with lengths 10240, 10240 and 4520. An empty file reads nothing and leaves
            // the stream untouched.
            while (bytesLeftToRead > 0)
            {
                file.getFileContentWithoutClosing(os,
                                                  (fileSize - bytesLeftToRead),
                                                  Math.min(10240, bytesLeftToRead),
                                                  true,
                                                  false);

                // A full chunk is always subtracted, even after a short final chunk, so the
                // counter can go negative. In the 25000-byte example it goes 14760, 4520, -5720,
                // and the loop ends because it only runs while the counter is above zero.
                bytesLeftToRead -= 10240;
            }
        }
        catch (Exception exc)
        {
            throw new blackboard.platform.filesystem.FileSystemException("BridelinFilePersister failure", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    @Override
    public String writeToContentSystem(String location, InputStream source, boolean overwrite)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        Context ctx = BridelinContextUtil.getContext();

        try
        {
            return writeToContentSystem(ctx, location, source, overwrite, null);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Writes the stream to the given content system location.
     *
     * @param fallbackOwnerPrincipalId The Principal ID to be used if the user is not available
     */
    private String writeToContentSystem(Context ctx,
                                        String location,
                                        InputStream source,
                                        boolean overwrite,
                                        String fallbackOwnerPrincipalId)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        try
        {
            String parent = FileSystemUtil.getParentFullName(location);

            // The content area check runs before anything is created. A refusal names the parent
            // folder in the message.
            if (!ContentAreaUtil.canAddContentToContentArea(location))
            {
                String msg =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("NOT_ALLOWED_TO_ADD_TO_CONTENT_AREA_FOR_LOCAL_FILE_UPLOAD",
                                               new String[] {parent});
                throw new blackboard.platform.filesystem.FileSystemException(msg);
            }
            String name = FileSystemUtil.getBaseName(location);

            String mimeType = FileImport.getMimeType(name);
            String ownerID = fallbackOwnerPrincipalId;

            // The context user owns the new file. The fallback owner is used only when there is no
            // user, and it is null when the call comes from the public overload.
            User user = ContextManagerFactory.getInstance().getContext().getUser();
            if (user != null)
            {
                ownerID = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
            }

            CreateFileData cfd =
                new CreateFileData(BridelinContextUtil.getVirtualServer(),
                                   parent,
                                   name,
                                   mimeType,
                                   ownerID,
                                   source);

            // Without overwrite, an existing file with the same name makes the create fail, and
            // the failure is mapped to DuplicateFileException below.
            cfd.setOverwriteFlag(overwrite);

            FileSystemFile fsf = FileSystem.createFile(cfd, ctx);

            return BbWebuiUtil.getBridelinIdUrl(fsf);
        }
        catch (DuplicateEntryException de)
        {
            String msg = (String) LocalizationUtil.getBundleString("cs_errors", "error.duplicate.name");
            throw new DuplicateFileException(msg, de);
        }
        catch (QuotaExceededException qee)
        {
            String msg = (String) LocalizationUtil.getBundleString("cs_errors", "QUOTA_EXCEEDED_ERROR");
            throw new DiskQuotaException(msg, qee);
        }
        catch (Exception exc)
        {
            // FileSystemExceptions raised above, such as the content area refusal, pass through
            // unchanged. Other failures get the local conversion message.
            if (exc instanceof FileSystemException)
                throw (FileSystemException) exc;

            String msg = LocalizationUtil.getBundleString("cs_errors", "error.local.conversion");
            throw new FileSystemException(msg, exc);
        }
    }

    public List<String> writeToContentSystem(File fileToCopy, String destinationDirectory, boolean overwrite)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        return writeToContentSystem(fileToCopy, destinationDirectory, fileToCopy.getName(), overwrite);
    }

    public List<String> writeToContentSystem(File fileToCopy, String destinationDirectory, String destinationFileName, boolean overwrite)
                    throws FileSystemException
    {
        CSFileExporter csFileExporter = new CSFileExporter();
        CSContext csCtx = null;
        boolean failure = true;

        try
        {
            csCtx = CSContext.getContext();
            List<String> fileList = csFileExporter.export(csCtx, destinationDirectory, destinationFileName, fileToCopy, overwrite);
            // The content system context is committed only after the export succeeds. The finally
            // block rolls it back whenever the flag was not cleared.
            csCtx.commit();
            failure = false;
            return fileList;
        }
        catch (FileExporterException e)
        {
            String msg = (String) LocalizationUtil.getBundleString("cs_errors", "error.duplicate.name");
            if (e.getType().equals(FileExporterException.Type.DuplicateFile))
            {
                throw new DuplicateFileException(msg, e.getCause());
            }
            else
            {
                throw new FileSystemException(e.getMessage(), e.getCause());
            }
        }
        catch (Exception e)
        {
            // Exporter failures other than FileExporterException are classified by their cause.
            // Duplicate and quota causes get localized messages, and everything else keeps the
            // exception's own message.
            Throwable t = e.getCause();
            String msg = null;
            if (t instanceof DuplicateEntryException)
            {
                msg = (String) LocalizationUtil.getBundleString("cs_errors", "error.duplicate.name");
                throw new DuplicateFileException(msg, t);
            }
            if (t instanceof QuotaExceededException)
            {
                msg = (String) LocalizationUtil.getBundleString("cs_errors", "QUOTA_EXCEEDED_ERROR");
                throw new DiskQuotaException(msg, t);
            }
            msg = e.getMessage();
            throw new FileSystemException(msg, t);
        }
        finally
        {
            if (csCtx != null)
            {
                if (failure)
                {
                    csCtx.rollback();
                }
            }
        }
    }

    @Override
    public void assertDocumentIsAccessible(String path) throws FileSystemException
    {
        try
        {
            // Only absolute paths are accepted. The outer catch also wraps the exceptions thrown
            // in this block and keeps their message.
            if (StringUtil.isEmpty(path) || !path.startsWith("/"))
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               path);

                throw new FileSystemException(message);
            }

            Resource fse = getDocument(path);

            if (fse == null || fse.isValidEntry() == false)
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               path);

                throw new FileSystemException(message);
            }
        }
        catch (Exception exc)
        {
            throw new FileSystemException(exc.getMessage(), exc);
        }
    }

    /**
     * Throws a FileSystemException unless the path names an entry that the context user can read and write.
     */
    public void assertDocumentIsEditable(String path) throws FileSystemException
    {
        String errorMsg =
            BundleManagerFactory.getInstance()
                            .getBundle("cs_errors")
                            .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                       path);

        Context ctx = null;
        try
        {
            ctx = BridelinContextUtil.getContext();
            FileSystemEntry fse = null;

            // Empty or relative paths are never looked up and get the same error as a missing
            // entry.
            if (StringUtil.notEmpty(path) && path.startsWith("/"))
            {
                fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(path, ctx);
            }

            if (fse != null)
            {
                // Both read and write access are required on the entry.
                if (!ctx.isEntryReadable(fse) || !ctx.isEntryWriteable(fse))
                {
                    throw new FileSystemException(errorMsg);
                }
            }
            else
            {
                throw new FileSystemException(errorMsg);
            }
        }
        catch (FileSystemException e)
        {
            throw e;
        }
        catch (Exception exc)
        {
            throw new FileSystemException(errorMsg, exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Throws a FileSystemException unless the path names an entry on which the context user can write and set permissions.
     */
    @Override
    public void assertDocumentCanWriteImportData(String path) throws FileSystemException
    {
        String errorMsg =
            BundleManagerFactory.getInstance()
                            .getBundle("cs_errors")
                            .getString("INVALID_OR_UNWRITABLE_DIRECTORY_FOR_IMPORT",
                                       path);

        Context ctx = null;

        try
        {
            ctx = BridelinContextUtil.getContext();
            FileSystemEntry fse = null;

            if (StringUtil.notEmpty(path) && path.startsWith("/"))
                fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(path, ctx);

            if (fse != null)
            {
                // Import needs write and permission rights on the entry, not read access. Every
                // failure, including the ones thrown here, is rethrown with the import error
                // message.
                if (!ctx.isEntryWriteable(fse) || !ctx.isEntryPermissionable(fse))
                    throw new FileSystemException(errorMsg);
            }
            else
                throw new FileSystemException(errorMsg);
        }
        catch (Exception exc)
        {
            throw new FileSystemException(errorMsg, exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    @Override
    public void remove(String location) throws KeyNotFoundException, PersistenceException
    {
        Context ctx = null;
        boolean contextCommitSucceed = false;
        try
        {
            ctx = BridelinContextUtil.getContext();
            FileSystemEntry fse = null;

            // Only absolute paths are looked up. An empty or relative location is reported as not
            // found.
            if (StringUtil.notEmpty(location) && location.startsWith("/"))
                fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            if (fse == null)
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               location);

                throw new KeyNotFoundException(message);
            }
            else
            {
                fse.delete();
                ctx.commitContext();
                contextCommitSucceed = true;
            }
        }
        catch (KeyNotFoundException knf)
        {
            // A missing entry means nothing was changed, so the flag is set to skip the rollback
            // in the finally block.
            contextCommitSucceed = true;
            throw knf;
        }
        catch (Exception exc)
        {
            throw new PersistenceException(exc.getMessage(), exc);
        }
        finally
        {
            if (!contextCommitSucceed)
                BridelinContextUtil.rollbackContext(ctx);
        }
    }

    public FormattedText convertVTBELocalToContentSystem(SaveEmbeddedFilesStrategy saveEmbeddedFilesStrategy, Location source, FormattedText body)
                    throws FileSystemException
    {
        boolean cannotSaveToCS = saveEmbeddedFilesStrategy.cannotSaveToCs();

        if (cannotSaveToCS)
        {
            // Nothing to do when the strategy does not allow saving to the Content System
            return body;
        }

        // Local directory that may hold the embedded files of the body
        String embeddedFileDir = source.getEmbeddedFileDirectory();
        String bodyText = body.getText();
        String updatedBody = bodyText;

        try
        {
            // The first alternative matches an href or src attribute together with the rest of its
            // tag and the link text up to "</a>". In it, group 1 is the attribute, group 5 the
            // link value and group 7 the visible text. The second alternative matches a bare href,
            // src or data attribute, with group 12 as the link value. When only the second
            // matches, group 1 is null.
            Pattern pattern =
                Pattern.compile("(((href)|(src))=[\\s\"']([^\"']+)(\"|'))[^>]*>([^<]+)</a>"
                                + "|((href)|(src)|(data))=[\\s\"']([^\"']+)(\"|')",
                                Pattern.CASE_INSENSITIVE
                );

            Matcher m = pattern.matcher(bodyText);
            Course course = ContextManagerFactory.getInstance().getContext().getCourse();
            StringBuffer output = new StringBuffer();

            Map<String, String> oldToNewLinkMap = new HashMap<String, String>();

            // Determine which document manager the files are written with:
            IDocumentManagerEx outputDocMgr =(IDocumentManagerEx) this;
            
            if(source.getUsesPrivateDocumentsForEmbeddedFiles())
            {
                outputDocMgr = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();                
            }
            
            String defaultTargetCSFolder = null;
            
            // Tokens that are skipped below are never passed to appendReplacement. The next
            // appendReplacement or the final appendTail copies them into the output unchanged.
            while (m.find())
            {
                // The target folder is computed at the first match and then reused, so a body
                // without links does no registry or strategy lookups. The strategy's folder wins,
                // the context location is the fallback, and either one is URL-decoded.
                if (defaultTargetCSFolder == null)
                {
                    defaultTargetCSFolder = saveEmbeddedFilesStrategy.getTargetContentSystemFolder();
                    if (StringUtil.isEmpty(defaultTargetCSFolder))
                    {
                        defaultTargetCSFolder = getLocationByContext();
                    }
                    defaultTargetCSFolder = UrlUtil.decodeUrl(defaultTargetCSFolder);
                }

                String fileName = "";
                String token = m.group(0);

                String targetCSFolder = TextboxTinyMceUtil.getWirisMathmlImageLocation(bodyText, token, defaultTargetCSFolder);

                String url = m.group(1);
                String fileLink = url;

                boolean needToUpdateForRename = true;

                // A non-empty group 1 means the token includes the anchor text. Only then can the
                // visible file name be updated after a rename. For a bare attribute the whole
                // token is the attribute, and the rename step is turned off.
                if (StringUtil.notEmpty(url))
                {
                    fileLink = m.group(5);
                    fileName = FileUtil.getFileName(fileLink);
                }
                else
                {
                    url = m.group(0);
                    fileLink = m.group(12);
                    fileName = FileUtil.getFileName(fileLink);
                    needToUpdateForRename = false;
                }

                fileName = BridelinUtil.removeIllegalFilenameChars(fileName);

                try
                {
                    // When decoding fails, the name keeps its undecoded form and processing goes
                    // on. The failure is only logged at debug level.
                    fileName = UrlUtil.decodeUrl(fileName);
                }
                catch (IllegalArgumentException e)
                {
                    LogServiceFactory.getInstance().logDebug(
                        "FileName in VTBE text contains invalid characters for url decoding.  File name was "
                            + fileName);
                }

                // Links that yield no file name, for example a link ending in "/", are left as
                // they are.
                if(StringUtil.isEmpty(fileName))
                {
                   continue; 
                }
                File srcFile = getSourceFile(embeddedFileDir, fileName, fileLink);
                
                // A file is uploaded only if it was found locally and its link does not already
                // point below the internal top-level folder of the WebDAV area.
                if(null != srcFile && !fileLink.contains(BridelinData.getWebdavPrefix() + BridelinData.Internal.getTLDName()))
                {
                    CourseFileManager courseFileMgr =
                        (CourseFileManager) FileSystemServiceFactory.getInstance()
                                        .getFileManager(Course.DATA_TYPE);

                    BbSession session =
                        ContextManagerFactory.getInstance().getContext().getSession();

                    File sessionsRootDirectory = null;
                    if (session != null)
                        sessionsRootDirectory = session.getSessionDirectory();

                    if (ContextManagerFactory.getInstance().getContext().hasCourseContext())
                    {
                        // In a course context, a local file outside both the course root and the
                        // session directory is not uploaded, and its link stays as written.
                        File courseRootDirectory = courseFileMgr.getRootDirectory(course);

                        // In a course only files of the course or the session are uploaded
                        if (!FileUtil.isFileInsideDirectory(courseRootDirectory, srcFile)
                            && !FileUtil.isFileInsideDirectory(sessionsRootDirectory, srcFile))
                        {
                            continue;
                        }
                    }

                    List<String> csUrls;
                    
                    // Private documents replace an existing file of the same name. All other
                    // uploads get a name that is not yet used in the target folder, so the stored
                    // name can differ from fileName.
                    if(source.getUsesPrivateDocumentsForEmbeddedFiles())
                    {
                        csUrls = outputDocMgr.writeToContentSystem(srcFile, targetCSFolder, fileName, IDocumentManager.DuplicateFileHandling.Replace);
                    }
                    else
                    {
                        csUrls = outputDocMgr.writeToContentSystem(srcFile, targetCSFolder, fileName, IDocumentManager.DuplicateFileHandling.Rename);
                    }
                    
                    if (csUrls != null)
                    {
                        String bridelinId = csUrls.get(0);
                        String replace = "";
                        
                        // Generate our new link here
                        String template = "";
                        
                        if (url.toLowerCase().startsWith("src"))
                        {
                            if(source.getUsesPrivateDocumentsForEmbeddedFiles())
                            {
                                template = PRIVATE_DOCUMENT_SRC_URL_TEMPLATE;
                            }
                            else if(source.getSaveAsArtifact())
                            {
                                template = ARTIFACT_SRC_URL_TEMPLATE; 
                            }
                            else
                            {
                                template = SRC_URL_TEMPLATE;
                            }
                        }
                        else if (url.toLowerCase().startsWith("data"))
                        {
                            if(source.getUsesPrivateDocumentsForEmbeddedFiles())
                            {
                                template = PRIVATE_DOCUMENT_DATA_URL_TEMPLATE;
                            }
                            else if(source.getSaveAsArtifact())
                            {
                                template = ARTIFACT_DATA_URL_TEMPLATE; 
                            }
                            else
                            {
                                template = DATA_URL_TEMPLATE;
                            }
                        }
                        else
                        {    
                            if(source.getUsesPrivateDocumentsForEmbeddedFiles())
                            {
                                template = PRIVATE_DOCUMENT_HREF_URL_TEMPLATE;
                            }
                            else if(source.getSaveAsArtifact())
                            {
                                template = ARTIFACT_HREF_URL_TEMPLATE; 
                            }
                            else
                            {
                                template = HREF_URL_TEMPLATE;
                            }
                        }
                        
                        // Private document links carry the URL-encoded file name after the
                        // cslocation token. The other templates carry the first content system URL
                        // returned by the write.
                        if(source.getUsesPrivateDocumentsForEmbeddedFiles())
                        {
                            replace = String.format(template, UrlUtil.encodeUrl(fileName)); 
                        }
                        else
                        {
                            replace = String.format(template, bridelinId);
                        }
                        
                        String escapedOldUrl = Pattern.quote(url);
                        String escapedNewUrl = Matcher.quoteReplacement(replace);
                        
                        // For src attributes only the link value between the quotes is swapped, so
                        // the token keeps its own quote characters and spacing. If either value
                        // fails to match PATTERN_SRC_URL, the whole attribute is replaced instead.
                        if (url.toLowerCase().startsWith("src"))
                        {
                            Matcher mOld = PATTERN_SRC_URL.matcher(escapedOldUrl);
                            Matcher mNew = PATTERN_SRC_URL.matcher(escapedNewUrl);
                            if (mOld.find() && mNew.find())
                            {
                                String escapedOldUrlCore = mOld.group(1);
                                String escapedNewUrlCore = mNew.group(1);
                                token = token.replaceFirst(escapedOldUrlCore, escapedNewUrlCore);
                            }
                            else
                            {
                                token = token.replaceFirst(escapedOldUrl, escapedNewUrl);
                            }
                        }
                        else
                        {
                            token = token.replaceFirst(escapedOldUrl, escapedNewUrl);
                        }

                        // Remember the old and new link values to replace them in the whole body later
                        String oldLink = url.substring(url.indexOf("=") + 1);
                        String escapedOldLink = Pattern.quote(oldLink);
                        String newLink = replace.substring(replace.indexOf("=") + 1);
                        String escapedNewLink = Matcher.quoteReplacement(newLink);
                        // Each old link is kept with its quote and mapped to its new link, for
                        // example src="a.png" gives the key "a.png" with the quotes. The key is
                        // regex-quoted and the value is quoted for replacement, so the later
                        // replaceAll treats both literally. If the same old link is uploaded
                        // twice, the last new link is kept.
                        oldToNewLinkMap.put(escapedOldLink, escapedNewLink);
                        
                        // The stored name is read back from the content system. If a rename
                        // happened, for example a.pdf stored as b.pdf, the first occurrence of the
                        // old name in the token, which includes the anchor text, becomes the new
                        // name.
                        if (needToUpdateForRename)
                        {
                            Resource resource = getDocument(bridelinId);
                            String newName = resource.getBaseName();
                            if (!StringUtil.isEqual(fileName, newName))
                            {
                                String escapedOldFileName = Pattern.quote(fileName);
                                String escapedNewFileName = Matcher.quoteReplacement(newName);
                                token = token.replaceFirst(escapedOldFileName, escapedNewFileName);
                            }
                        }
                        
                        // The local source file is deleted only after its token has been
                        // rewritten. A later failure therefore leaves earlier files already
                        // uploaded and removed.
                        m.appendReplacement(output, Matcher.quoteReplacement(token));
                        FileUtil.delete(srcFile);
                    }
                    else
                    {
                        throw new FileSystemException(
                                                        "Failed to upload the local file with name: "
                                                        + fileName);
                    }                            
                }
            }

            // After the per-token rewrite, every other occurrence of an uploaded old link anywhere
            // in the body is replaced as well, including occurrences outside the matched tokens.
            m.appendTail(output);
            updatedBody = output.toString();

            if (oldToNewLinkMap != null && !oldToNewLinkMap.isEmpty())
            {
                for (Map.Entry<String, String> entry : oldToNewLinkMap.entrySet())
                {
                    updatedBody = updatedBody.replaceAll(entry.getKey(), entry.getValue());
                }
            }

            // The local embedded-file directory is removed only when it exists, is a directory and
            // has become empty. Files that were not uploaded keep it in place.
            if (null != embeddedFileDir && (new File(source.getEmbeddedFileDirectory())).exists())
            {
                File tmpDir = new File(source.getEmbeddedFileDirectory());
                if (tmpDir.isDirectory())
                {
                    String[] contents = tmpDir.list();
                    if (contents != null && contents.length == 0)
                    {
                        FileUtil.delete(tmpDir);
                    }
                }
            }
        }
        catch (FileSystemException e)
        {
            throw e;
        }
        catch (Exception exc)
        {
            throw new FileSystemException(exc.getMessage(), exc);
        }
        return new FormattedText(updatedBody, body.getType());
    }

    private File getSourceFile(String embeddedFileDir, String fileName, String url)
    {
        try
        {
            if (StringUtil.notEmpty(embeddedFileDir))
            {
                File sourceFile = FileUtil.getSafeFile(new File(embeddedFileDir, fileName));
                if (sourceFile.exists() && sourceFile.isDirectory() == false)
                {
                    return sourceFile;
                }
            }
            // Links that contain "bbcswebdav" already point into the content system and are never
            // resolved to a local file. The same holds for empty links.
            if (!StringUtil.notEmpty(url) || url.contains("bbcswebdav"))
            {
                return null;
            }
            String serverName = UrlUtil.getHostName(null);
            URI fileUri = new URI(url);
            String filePath = fileUri.getPath();
            if (!StringUtil.notEmpty(filePath))
            {
                return null;
            }
            // A link whose host differs from this server's host, ignoring case, is not taken as
            // local. A link without a host is resolved against this server.
            if (!StringUtil.isEmpty(serverName) && !StringUtil.isEmpty(fileUri.getHost())
                && !(serverName.equalsIgnoreCase(fileUri.getHost())))
            {
                return null;
            }
            FileSystemService fss = FileSystemServiceFactory.getInstance();
            // The URL path is appended to the data directory, for example the path
            // "/courses/c1/a.png" becomes a file under that directory. Files in the course ppg
            // directory are excluded.
            File sourceFile = FileUtil.getSafeFile(new File(fss.getVIDataDirectory() + filePath));
            if (sourceFile.exists() && sourceFile.isDirectory() == false)
            {
                if (!isFileInPpgDir(sourceFile))
                {
                    return sourceFile;
                }
            }
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logDebug(
                "Failed to find embedded file in dir: " + embeddedFileDir + " or by parsing url: " + url,
                e);
        }
        return null;
    }

    private boolean isFileInPpgDir(File sourceFile) throws FileSystemException
    {
        boolean isFileInPpgDir = false;
        blackboard.platform.context.Context context = ContextManagerFactory.getInstance().getContext();
        // Outside a course context no file counts as being in the ppg directory. The test compares
        // path strings by prefix against the course root's ppg folder, and only when that folder
        // exists.
        if (context.hasCourseContext())
        {
            FileSystemService fss = FileSystemServiceFactory.getInstance();
            CourseFileManager fMgr =
                (CourseFileManager) fss.getFileManager(Course.DATA_TYPE);

            File courseDir =
                fMgr.getRootDirectory(context.getCourse().getCourseId());
            File ppgDir = new File(courseDir, PPG_DIR);
            if (ppgDir.exists() && sourceFile.getPath().startsWith(ppgDir.getPath()))
            {
                isFileInPpgDir = true;
            }
        }
        return isFileInPpgDir;
    }

    @Override
    public List<String> writeToContentSystem(File localFile, String destinationDirectory,
                                             String destinationFileName,
                                             IDocumentManager.DuplicateFileHandling errorHandling)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        List<String> csUrls = null;

        if (localFile == null || StringUtil.isEmpty(destinationDirectory)
            || StringUtil.isEmpty(destinationFileName))
            throw new IllegalArgumentException(
                                               "Invalid source or target file arguments are passed to DocumentManager.writeToContentSystem.");

        // Need to do a check here to see if we can currently write to that
        // location:
        assertDocumentIsEditable(destinationDirectory);

        switch (errorHandling)
        {
            case Replace:
            {
                csUrls = writeToContentSystem(localFile, destinationDirectory, destinationFileName, true);
                break;
            }
            case Rename:
            {
                csUrls = writeToContentSystemWithAutomaticRename(localFile, destinationDirectory, destinationFileName);
                break;
            }
            case ThrowError:
            default:
            {
                csUrls = writeToContentSystem(localFile, destinationDirectory, destinationFileName, false);
            }
        }

        return csUrls;
    }

    /**
     * Writes the given file to the content system with an destination name that is guaranteed to be unique in the destinationDirectory.
     *
     * @param localFile The File artifact on disk.
     * @param destinationDirectory The content system target location, in which the writing of localFile should be performed.
     * @param destinationFileName The base name of the destination file name.
     * @return The content system urls of the successfully written file.
     * @throws blackboard.platform.filesystem.FileSystemException When a number of things go wrong, most specifically:
     *             <ul>
     *             <li>A name could not be found for the destination file.</li>
     *             <li>The file could not be written to the target directory</li>
     *             </ul>
     */
    @Override
    public List<String> writeToContentSystemWithAutomaticRename(File localFile, String destinationDirectory,
                                                                String destinationFileName)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        Context ctx = null;

        try
        {
            ctx = BridelinContextUtil.getContext();

            // Pick a file name that is not yet used in the destination directory.
            destinationFileName =
                BridelinFileSystemUtil.getNextSafeFileName(destinationDirectory, destinationFileName, ctx);

            // The name was chosen just above, but it is written with overwrite off. If another
            // writer takes the name in between, the call fails with DuplicateFileException instead
            // of replacing that file.
            return writeToContentSystem(localFile, destinationDirectory, destinationFileName, false);
        }
        catch (BridelinException e)
        {
            throw new FileSystemException(e);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Writes the given file to the content system with an destination name that is guaranteed to be unique in the destinationDirectory.
     *
     * @param localFile The File artifact on disk.
     * @param destinationDirectory The content system target location, in which the writing of localFile should be performed.
     * @return The name the file was written with.
     * @throws blackboard.platform.filesystem.FileSystemException When a number of things go wrong, most specifically:
     *             <ul>
     *             <li>A name could not be found for the destination file.</li>
     *             <li>The file could not be written to the target directory</li>
     *             </ul>
     */
    public String writeToContentSystemWithAutomaticRename(File localFile, String destinationDirectory)
                    throws blackboard.platform.filesystem.FileSystemException
    {
        Context ctx = null;

        try
        {
            ctx = BridelinContextUtil.getContext();

            // Pick a file name that is not yet used in the destination directory.
            String destFileName =
                BridelinFileSystemUtil.getNextSafeFileName(destinationDirectory,
                                                         localFile.getName(),
                                                         ctx);

            // The chosen name, not the local file's name, is returned, because it can differ when
            // the local name is already in use.
            writeToContentSystem(localFile, destinationDirectory, destFileName, false);

            return destFileName;
        }
        catch (BridelinException e)
        {
            throw new FileSystemException(e);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    public List<ResourceFile> loadAllFileVersions(String location)
                    throws KeyNotFoundException, PersistenceException
    {
        List<ResourceFile> rList = new ArrayList<ResourceFile>();
        FileSystemEntry fse = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {
            // Make sure we have a valid entry:
            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Entry not a file:
            if ((fse == null) || (!(fse instanceof FileSystemFile)))
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               location);

                throw new KeyNotFoundException(message);
            }
            else
            {
                FileSystemFile fsf = (FileSystemFile) fse;
                // top level version:
                rList.add(getProxyInstance(ResourceFile.class, new ContentSystemFile(fsf)));
                // Get all the version ids of the file:
                int[] versions = fsf.getFileVersionIDs();
                if (versions == null)
                {
                    return rList;
                }
                // When version ids exist, the list holds one element per version id in the order
                // returned, instead of the single top-level entry. Each element gets its own fresh
                // lookup before its version target is set.
                rList.clear();
                for (int version : versions)
                {
                    // The entry is looked up again for every version, so the version target set
                    // here is the only one set on that lookup's result.
                    fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(location, ctx);
                    fsf = (FileSystemFile) fse;
                    fsf.setFileVersionTarget(version);
                    rList.add(getProxyInstance(ResourceFile.class, new ContentSystemFile(fsf)));
                }
            }
            return rList;
        }
        catch (KeyNotFoundException knf)
        {
            throw knf;
        }
        catch (Exception exc)
        {
            throw new PersistenceException("Could not load resource.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Public interface to get a resource
     */
    @Override
    public Resource loadResource(String location) throws PersistenceException
    {
        FileSystemEntry fse = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {
            // Make sure we have a valid Entry:
            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Null entry or FileSystemNullResource

            if (fse == null || fse instanceof FileSystemNullResource)
            {
                // A null-resource entry counts as missing, just like no entry at all.
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_RESOURCE",
                                               location);

                throw new KeyNotFoundException(message);
            }

            Resource retVal;

            // Case the object that we got

            if (fse instanceof FileSystemFile)
            {
                FileSystemFile fsf = (FileSystemFile) fse;
                retVal = getProxyInstance(ResourceFile.class, new ContentSystemFile(fsf));
            }
            else
            {
                // Any entry that is not a file is treated as a directory.
                FileSystemDirectory fsd = (FileSystemDirectory) fse;
                retVal = getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fsd));
            }

            return retVal;
        }
        catch (KeyNotFoundException knf)
        {
            throw knf;
        }
        catch (Exception exc)
        {
            throw new PersistenceException("Could not load resource.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }

    }

    public ResourceFile loadFile(String location, int version)
                    throws KeyNotFoundException, PersistenceException
    {
        FileSystemEntry fse = null;
        Context ctx = BridelinContextUtil.getContext();

        // On the off-chance this thing was formatted in some REST-ish style.
        location = FileSystemUtil.stripTrailingSlash(location);

        try
        {
            // Make sure we have a valid entry:
            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Entry not a file:
            if ((fse == null) || (!(fse instanceof FileSystemFile)))
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               location);

                throw new KeyNotFoundException(message);
            }

            FileSystemFile fsf = (FileSystemFile) fse;
            // Target the requested version:
            fsf.setFileVersionTarget(version);

            return getProxyInstance(ResourceFile.class, new ContentSystemFile(fsf));
        }
        catch (KeyNotFoundException knf)
        {
            throw knf;
        }
        catch (Exception exc)
        {
            throw new PersistenceException("Could not load resource.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * This method removes a file version from the content system.
     *
     * @param location The Location of the file in question.
     * @param version The version of the file to remove.
     * @exception KeyNotFoundException If the location cannot be found in the specified file system or is not a file.
     * @exception PersistenceException If some other problem prevents the removal from occuring.
     */
    public void removeFile(String location, int version) throws KeyNotFoundException, PersistenceException
    {
        Context ctx = null;
        boolean contextCommitSucceed = false;
        try
        {
            ctx = BridelinContextUtil.getContext();
            FileSystemEntry fse = null;

            if (StringUtil.notEmpty(location) && location.startsWith("/"))
                fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            if ((fse == null) || (!(fse instanceof FileSystemFile)))
            {
                String message =
                    BundleManagerFactory.getInstance()
                                    .getBundle("cs_errors")
                                    .getString("INVALID_OR_UNREADABLE_DIRECTORY_ARTIFACT",
                                               location);

                throw new KeyNotFoundException(message);
            }

            FileSystemFile fsf = (FileSystemFile) fse;
            fsf.setFileVersionTarget(version);
            // The version is removed and committed in one context. Any failure before the commit
            // rolls it back in the finally block.
            fsf.deleteFileVersion();
            ctx.commitContext();
            contextCommitSucceed = true;
        }
        catch (KeyNotFoundException knf)
        {
            throw knf;
        }
        catch (Exception exc)
        {
            throw new PersistenceException(exc.getMessage(), exc);
        }
        finally
        {
            if (!contextCommitSucceed)
                BridelinContextUtil.rollbackContext(ctx);
        }
    }


    public void registerResourceLink(Id courseId, Id linkParentId, String resourcePath)
    {
        registerResourceLink(courseId, linkParentId, resourcePath, ICSResourceLink.StorageType.PUBLIC);
    }

    public List<String> registerEmbeddedResourceLinks(Id courseId, Id linkParentId, FormattedText ftext)
    {
        // Parse webdav source links from the formatted text:
        List<String> resourcePathList = parseWebdavLinks(ftext);

        // Process the work of the registration for each embedded resource.
        for (String resourcePath : resourcePathList)
        {
            registerResourceLink(courseId, linkParentId, resourcePath, ICSResourceLink.StorageType.PUBLIC);
        }

        return resourcePathList;
    }

    @Override
    public void registerResourceLink(Id courseId, Id linkParentId, String resourcePath, ICSResourceLink.StorageType type)
    {
        // Fail if this check fails.
        if (!Id.isValidPkId(linkParentId))
        {
            // An invalid parent id is logged and ignored. Callers get no exception.
            LogServiceFactory.getInstance().logError(
                "Failed to register link to a resource (" + resourcePath + ") due to invalid pkId: "
                    + ((linkParentId == null) ? "null" : linkParentId.toString()));
            return;
        }

        try
        {
            CSResourceLinkDAO dao = new CSResourceLinkDAO();

            ResourceURL resourceUrl =
                ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(resourcePath);
            CSResourceLink link = new CSResourceLink(courseId, linkParentId, resourceUrl.getPermanentId());

            // A version is recorded only when it is above zero. A link without a version refers to
            // the resource as a whole.
            if (resourceUrl.getVersion() > 0)
            {
                link.setResourceVersion(resourceUrl.getVersion());
            }

            link.setStorageType(type);

            List<CSResourceLink> linkList =
                dao.loadByParentIdAndResourceIdAndRevisionId(linkParentId,
                                                             resourceUrl.getPermanentId(),
                                                             resourceUrl.getVersion());
            // A link is stored only when none exists yet for this parent, resource and version, so
            // registering twice adds no duplicate. The linked property is updated only for a new
            // link.
            if (linkList.isEmpty())
            {
                dao.persist(link);
                ResourceLinkManager.getInstance().addLinkedProperty(link.getResourceId());
            }
        }
        catch (EntityTypeNotFoundException e)
        {
            LogServiceFactory.getInstance().logError(
                "Failed to register link to a resource due to entity specified by the given id isn't a registered entity type",
                e);
        }
        catch (RuntimeException e)
        {
            LogServiceFactory.getInstance().logError(
                "Failed to register link to resource for entity: " + linkParentId.toString(), e);
        }
    }

    public void removeOldResourceLinks(Content oldContent, FormattedText newVtbeBody)
    {
        List<String> oldResourceXIDList = getBridelinIds(oldContent.getBody());
        List<String> newResourceXIDList = getBridelinIds(newVtbeBody);
        CSResourceLinkDAO dao = new CSResourceLinkDAO();
        if (!oldResourceXIDList.isEmpty())
        {
            NavigationManagerImpl navMgrImpl =
                (NavigationManagerImpl) ContentSystemServiceExFactory.getInstance().getNavigationManager();
            for (String oldResourceXID : oldResourceXIDList)
            {
                // Only resources that appear in the old body but no longer in the new one are
                // unregistered, and only when a link is actually stored for them.
                if (!newResourceXIDList.contains(oldResourceXID))
                {
                    ResourceURL resourceUrl = navMgrImpl.parseResourceLocation(oldResourceXID);
                    List<CSResourceLink> linkList =
                                    dao.loadByParentIdAndResourceIdAndRevisionId(oldContent.getId(),
                                                                                 oldResourceXID,
                                                                                 resourceUrl.getVersion());
                    if (!linkList.isEmpty())
                    {
                        unregisterResourceLink(oldContent.getId(), oldResourceXID);
                    }
                }
            }
        }
    }

    /**
     * helper method to get the Bridelin ids of the webdav links in the text
     *
     * @param vtbeBody
     * @return
     */
    private List<String> getBridelinIds(FormattedText vtbeBody)
    {
        List<String> resourcePathList = parseWebdavLinks(vtbeBody);
        List<String> resourceXIDList = new ArrayList<String>();
        NavigationManagerImpl navMgrImpl =
            (NavigationManagerImpl) ContentSystemServiceExFactory.getInstance().getNavigationManager();

        for (String resourcePath : resourcePathList)
        {
            resourceXIDList.add(navMgrImpl.parseResourceLocation(resourcePath).getPermanentId());
        }
        return resourceXIDList;
    }

    public void propagateCourseObjectAlignments(Content content, String resourcePath)
                    throws PersistenceException
    {
        Context ctx = BridelinContextUtil.getContext();
        try
        {

            // Missing content or an empty path is logged and ignored. A file that cannot be found
            // is only logged as a warning.
            if(null == content || resourcePath == null || StringUtil.isEmpty(resourcePath))
            {
                LogServiceFactory.getInstance().logError(
                    "Failed to propagate CC item to a course content item");
                return;
            }
            FileSystemEntry fse = null;
            try
            {
                fse =
                    BridelinFileSystemUtil.findFileSystemEntryByRequest(resourcePath, ctx);

            }
            catch (FailedToFindException e)
            {
                LogServiceFactory.getInstance().logWarning(
                    "CS File: " + resourcePath + " doesn't exists");
            }
            catch (FileSystemException e)
            {
                throw new PersistenceException("Problem in propagateCCalign in finding fse", e);
            }
            catch (BridelinException e)
            {
                throw new PersistenceException("Problem in propagateCCalign in finding fse", e);
            }
            if (fse != null)  //File found. Propagate the alignments
            {
                ResourceFile attachFile = new ContentSystemFile(fse);
                AlignmentManagerWrapper mgr =
                    ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();
                // The alignments of the content system file are copied onto the content item.
                mgr.copyAlignments(attachFile.getId(), content.getId());
            }
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    public void unregisterResourceLinks(Id courseId, Id linkParentId)
    {
        try
        {
            List<CSResourceLink> links = null;
            CSResourceLinkDAO dao = new CSResourceLinkDAO();
            if (Id.isValid(courseId))
            {
                // The links are loaded before they are deleted so that the affected resource ids
                // are still known for the reconcile step below.
                links = dao.loadByCourseIdAndParentId(courseId, linkParentId);
                if (Id.isValid(linkParentId))
                {
                    // With a valid parent, only that parent's links in the course are removed.
                    // Otherwise all links of the course are removed.
                    dao.deleteByCourseIdAndParentId(courseId, linkParentId);
                }
                else
                {
                    dao.deleteByCourseId(courseId);
                }
            }
            else
            {
                // Without a valid course id the links are found by the parent id only
                links = dao.loadByCourseIdAndParentId(Id.UNSET_ID, linkParentId);
                // Without a valid course id, the links of the parent are removed in every course.
                dao.deleteByParentId(linkParentId);
            }
            if(CollectionUtils.isEmpty(links))
            {
                return;
            }
            // A set is used so that each resource is reconciled once, even when several of the
            // removed links point to it.
            HashSet<String> entrySet = new HashSet<String>();
            for (CSResourceLink link : links)
            {
                entrySet.add(link.getResourceId());
            }
            ResourceLinkManager.getInstance().reconcileLinkedProperty(entrySet);
        }
        catch (RuntimeException e)
        {
            LogServiceFactory.getInstance().logError(
                "Failed to unregister link to resource for entity: " + linkParentId.toString(), e);
        }
    }

    /**
     * Parses formatted text and returns the webdav links.
     *
     * @param ftext The formatted text to parse.
     * @return A list of strings representing the paths to webdav resources.
     */
    private List<String> parseWebdavLinks(FormattedText ftext)
    {
        List<String> resourcePathList = new ArrayList<String>();
        if (null == ftext)
        {
            return resourcePathList;
        }

        String text = ftext.getFormattedText();
        if (StringUtil.isEmpty(text))
        {
            return resourcePathList;
        }

        // The captured path starts at the slash after "bbcswebdav" and runs to the next space or
        // double quote. For example, src="/bbcswebdav/courses/c1/a.png" gives "/courses/c1/a.png".
        // A single quote does not end the path.
        Pattern pattern = Pattern.compile("bbcswebdav(/[^ \"]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find())
        {
            resourcePathList.add(matcher.group(1));
        }
        return resourcePathList;
    }


    /**
     * Given a resource path, load the corresponding resource, and return its
     * related links
     * 
     * @param resourcePath To find links for (e.g. "https://lms.example/bbcswebdav/xid-3521_1").
     * @return A List of ICSResourceLinkWrapper, or an empty list if the resource has no associated links.
     */
    public List<ICSResourceLinkWrapper> getResourceLinks(String resourcePath)
    {
        Resource res = getDocument(resourcePath);
        return loadResourceLinksForResource(res);
    }

    public boolean isResourceLinked(String resourcePath)
    {
        Resource res = getDocumentWithAdminContext(resourcePath);
        return ResourceLinkManager.getInstance().containsLinkedResources(res);
    }

    public void unregisterResourceLink(Id linkParentId, String resourcePath)
    {
        // Fail if this check fails.
        if (!Id.isValidPkId(linkParentId))
        {
            LogServiceFactory.getInstance().logError(
                "Failed to register link to a resource due to invalid pkId: "
                    + ((linkParentId == null) ? "null" : linkParentId.toString()));
            return;
        }

        try
        {
            // Fail if this check fails.
            EntityTypeRegistryFactory.getInstance().getKey(linkParentId.getDataType());

            CSResourceLinkDAO dao = new CSResourceLinkDAO();

            ResourceURL resourceUrl =
                ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(resourcePath);
            String permanentId = resourceUrl.getPermanentId();

            if (permanentId != null)
            {
                // Links are deleted for this parent, resource and version. The linked property is
                // then reconciled for the resource.
                dao.deleteByParentIdAndResourceId(linkParentId, permanentId, resourceUrl.getVersion());
                ResourceLinkManager.getInstance().reconcileLinkedProperty(permanentId);
            }
            else
            {
                LogServiceFactory.getInstance().logError(
                    "Failed to unregister link to resource for entity: ["
                        + linkParentId.toString() + "] with resourcePath: [" + resourcePath
                        + "] because no resource could be identified from the path.");
            }
        }
        catch (RuntimeException e)
        {
            LogServiceFactory.getInstance().logError(
                "Failed to unregister link to resource for entity: " + linkParentId.toString(), e);
        }
    }

    public String getCourseFilesMaxSize()
    {
        return CSConfig.getCourseFileMaxSize();
    }

    public String getOrgFilesMaxSize()
    {
        return CSConfig.getOrgFileMaxSize();
    }

    @Override
    public void changeOwnership(String resourcePath, Id userId, boolean recursive)
                    throws KeyNotFoundException, PersistenceException
    {
        Context ctx = BridelinContextUtil.getContext();

        try
        {
            // The ownership change runs with admin access, so the caller's own permissions on the
            // entry do not limit it. The override is restored in the finally block.
            BridelinContextUtil.overrideSecurityManager(ctx);

            // On the off-chance this thing was formatted in some REST-ish style.
            resourcePath = FileSystemUtil.stripTrailingSlash(resourcePath);

            // Make sure we have a valid entry:

            FileSystemEntry fse =
                BridelinFileSystemUtil.loadFileSystemEntryByRequest(resourcePath, ctx);

            // Entry not found:

            if (fse == null)
                throw new KeyNotFoundException("could not find resource: " + resourcePath);

            String principalId = BlackboardUser.bbUserIdToBridelinPrincipalID(userId);

            changeOwnership(fse, recursive, principalId);

        }

        // Propagate?

        catch (KeyNotFoundException knf)
        {
            throw knf;
        }

        // Otherwise, wrap the exception as a PersistenceException:

        catch (Exception exc)
        {
            throw new PersistenceException("Could not load resource.", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    /**
     * Remove invalid characters from the path.
     * 
     * @param fileName The specified path string.
     * @return The cleaned up path.
     */
    public String removeInvalidEntryNameCharacters(String fileName)
    {
        return BridelinUtil.removeIllegalFilenameChars(fileName);
    }

    /**
     * This method changes the ownership of a file or folder. If a folder, it performs the navigation.
     *
     * @param fse - The source file ot directory.
     * @param recursive - true if inner contents should get mofied. (Folder)
     * @param principalId - The new owner of the entries
     */
    private void changeOwnership(FileSystemEntry fse, boolean recursive, String principalId)
                    throws BridelinException
    {
        // A folder's children are changed before the folder itself, each with the same recursive
        // flag. A file, or a folder when recursive is false, only has its own owner changed.
        if ((fse instanceof FileSystemDirectory) && recursive)
        {
            FileSystemDirectory fsd = (FileSystemDirectory) fse;

            FileSystemEntry[] fseList = fsd.getDirectoryContents(true, true);

            for (FileSystemEntry fseEntry : fseList)
            {
                changeOwnership(fseEntry, recursive, principalId);
            }
        }

        fse.setOwner(principalId);
    }

    @Override
    public boolean resourceExists(String location) throws PersistenceException
    {
        return super.resourceExists(location);
    }

    public boolean resourceExists(Course crs, String location) throws PersistenceException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getHomeDirectory(crs));

        // A relative location is joined to the course home directory with one slash. With home
        // directory H, both "a.pdf" and "/a.pdf" become "H/a.pdf".
        if (!location.startsWith("/"))
            sb.append("/");

        sb.append(location);

        String resourcePath = sb.toString();

        return resourceExists(resourcePath);
    }

    /**
     * Obtain a resource given the location, while executing check that the context user has permission to access from the context of the
     * parent object indicated by parentId
     *
     * @param location
     * @param parentId
     * @return
     * @throws PersistenceException
     */
    public Resource loadResource(String location, Id parentId)
                    throws PersistenceException
    {
        FileSystemSecurityManager6 secMgr = null;
        Context ctx = BridelinContextUtil.getContext();
        FileSystemEntry fse;

        try
        {
            // The first pass runs with admin access, only to find the entry and ask whether the
            // object is available from the parent given by parentId. The entry loaded here is
            // discarded.
            BridelinContextUtil.overrideSecurityManager(ctx);

            // Make sure we have a valid Entry:
            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Null entry
            if (fse == null)
            {
                throw new KeyNotFoundException("could not find resource: " + location);
            }

            // Convert to URL so we can check with the Bridelin server and create a ResourceURL object
            String url =
                ResourceUtil.insertParentIdToken(BbWebuiUtil.getWebdavBridelinIdURL(fse),
                                                 parentId);
            ResourceURL resourceURL = new ContentSystemResourceURL(url);

            // When the parent grants access, the grant-all security manager is used for the second
            // load and handed to the returned proxy. Otherwise it stays null, and the context's
            // own security manager applies.
            secMgr =
                ObjectAvailableManager.Access.Allow.equals(ObjectAvailableManager.isAvailable(resourceURL))
                                ? FileSystemGrantAllSecurityManager.getInstance()
                                : null;
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
        // Context must be a new instance
        ctx = BridelinContextUtil.getContext();
        try
        {
            // Make sure we have a valid Entry:
            fse = null;

            // With no grant, the second load runs under the context user's permissions, so an
            // entry the user cannot read is not returned even though the first pass found it.
            if (secMgr != null)
            {
                BridelinContextUtil.overrideSecurityManager(ctx, secMgr);
            }

            // Now load with the current securityManager.
            fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

            // Null entry
            if (fse == null)
            {
                throw new KeyNotFoundException("could not find resource: " + location);
            }

        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);

            if (secMgr != null)
            {
                // The security manager is only restored when it was overridden in this pass.
                BridelinContextUtil.restoreSecurityManager(ctx);
            }
        }
        if (fse instanceof FileSystemFile)
        {
            FileSystemFile fsf = (FileSystemFile) fse;
            // The proxy receives secMgr so that later access through the resource uses the same
            // decision as this load.
            return getProxyInstance(ResourceFile.class, new ContentSystemFile(fsf), secMgr);
        }
        else if (fse instanceof FileSystemDirectory)
        {
            FileSystemDirectory fsd = (FileSystemDirectory) fse;
            return getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fsd), secMgr);
        }
        // Error, could not locate object
        throw new KeyNotFoundException("could not find resource: " + fse);
    }

    /**
     * Returns whether a course or organization home directory exists for the given course id.
     */
    public boolean assertCourseCSHomeExists(String courseId) throws Exception
    {
        Context context = BridelinContextUtil.getContext();
        try
        {
            BridelinContextUtil.overrideSecurityManager(context);

            // The course top-level folder is checked first, then the organization one. An entry
            // counts only when it is a directory.
            FileSystemEntry cfse =
                FileSystem.findEntry(BridelinData.getVirtualServer(), BridelinData.Courses.getTLDName() + "/"
                                + courseId, false, context);
            if (cfse != null && cfse instanceof FileSystemDirectory)
                return true;
            FileSystemEntry ofse =
                FileSystem.findEntry(BridelinData.getVirtualServer(), BridelinData.Orgs.getTLDName() + "/"
                                + courseId, false, context);
            if (ofse != null && ofse instanceof FileSystemDirectory)
                return true;
            return false;
        }
        finally
        {
            BridelinContextUtil.releaseContext(context);
            BridelinContextUtil.restoreSecurityManager(context);
        }
    }

    public boolean assertDeletedCourseCSHomeExists(String courseId) throws Exception
    {
        try
        {
            CourseDbLoaderEx db = (CourseDbLoaderEx) CourseDbLoaderEx.Default.getInstance();
            // True is returned only when no course row exists for the id, even ignoring row
            // status, and a home directory still exists. Any other failure gives false.
            db.loadByCourseIdIgnoreRowStatus(courseId);
            return false;
        }
        catch(Exception e)
        {
            if(e instanceof KeyNotFoundException)
                return assertCourseCSHomeExists(courseId);
            return false;
        }
    }

    public String generateVTBEHTMLFileContextualMenu(final HttpServletRequest request, final HttpServletResponse response, String content) throws Exception
    {
        VTBEParserUtil.ParserLinkCallback callback = new GenerateContextualMenu(request, response);

        return VTBEParserUtil.parseWebDavVTBEText(content, callback);
    }

    private static class GenerateContextualMenu implements VTBEParserUtil.ParserLinkCallback
    {
        private final HttpServletRequest _request;
        private final HttpServletResponse _response;

        public GenerateContextualMenu(HttpServletRequest request, HttpServletResponse response)
        {
            _request = request;
            _response = response;
        }

        @Override
        public String call(String linkContent, String url, String oldId) throws Exception
        {
            Context ctx = BridelinContextUtil.getContext();
            StringBuilder updatedContent = new StringBuilder(linkContent);
            StringBuilder fileUrl = new StringBuilder();

            try
            {
                // The contextual menu URL is built from the entry's name and the context user.
                // When oldId contains an id such as "xid-12_1-3", "12_1-3" is added as the
                // bridelinId parameter.
                FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(oldId, ctx);
            
                fileUrl.append(BbWebuiUtil.getBbWebuiRelativePath(fse.getName(), "details", "contextualmenu", ctx.getContextUser()));
                Pattern patt = Pattern.compile("xid-(\\d+_\\d+(-\\d+)?)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = patt.matcher(oldId);

                if(matcher.find())
                {
                    fileUrl.append("&bridelinId=").append(matcher.group(1));
                }
            }
            finally
            {
                BridelinContextUtil.releaseContext(ctx);
            }
            
            JspResourceIncludeUtil resourceIncludeUtil = JspResourceIncludeUtil.getThreadInstance();
            
            try
            {
                // The caller's thread instance is cleared while the menu page is captured and is
                // put back afterwards, even when the capture throws.
                JspResourceIncludeUtil.restoreThreadInstance(null);
                ServletContext sc = _request.getSession().getServletContext().getContext(BridelinData.getWebuiPrefix());
                ServletForwardCapture wrapper = new ServletForwardCapture(sc, _request, _response);
                // The captured menu output is decoded as UTF-8 and appended after the original
                // link content.
                updatedContent.append(new String(wrapper.capture(fileUrl.toString()), "UTF-8"));
            }
            finally
            {
                JspResourceIncludeUtil.restoreThreadInstance(resourceIncludeUtil);
            }
                
            return updatedContent.toString();
        }
    }


    /**
     * Returns whether the content file is an unlocked HTML file that the context user can write.
     */
    public boolean isContentFileEditable(HttpServletRequest request, Content content, ContentFile contentFile) throws Exception
    {
        String bridelinIdUrl = null;
        try
        {
            // Any failure while building the file URL makes the file count as not editable.
            bridelinIdUrl = ContentUtil.getContentFileUrl(request, content, contentFile);
        }catch(Exception e){}

        if(bridelinIdUrl == null)
            return false;
        Context context = BridelinContextUtil.getContext();
        try
        {
            ResourceURL url = ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(bridelinIdUrl);
            if(null == url)
            {
                return false;
            }
            String bridelinId = url.getPermanentId();
            if (StringUtil.isEmpty(bridelinId))
                return false;

            FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, context);
            if (!context.isEntryWriteable(entry))
            {
                return false;
            }

            if (!context.isEntryUnlocked(entry))
            {
                return false;
            }

            if (entry.getFileContentType() == null)
                return false;
            // The type only has to contain the HTML mime type, ignoring case, so a content type
            // with parameters after it still counts as HTML.
            if (entry.getFileContentType().toLowerCase().indexOf(BridelinFileSystemUtil.FileMime.HTML_MIME.getFileMime().toLowerCase()) > -1)
            {
                return true;
            }
            return false;

        }
        catch(EntryReadException e)
        {
            return false;
        }
        finally
        {
            BridelinContextUtil.releaseContext(context);
        }
    }

    /**
     * Removes the course home folder of the course with each batch uid. Failures are logged
     * and rolled back per course.
     */
    @Override
    public void removeCourseContent(String... batchUids) throws Exception
    {
        if (batchUids == null || batchUids.length == 0)
        {
            return;
        }

        Context ctx = BridelinContextUtil.getContext();
        try
        {
            BridelinContextUtil.overrideSecurityManager(ctx);

            for (String batchUid : batchUids)
            {
                try
                {
                    // Each batch uid is trimmed and handled on its own. A failure is logged, that
                    // course's changes are rolled back, and the loop goes on with the next uid.
                    batchUid = batchUid.trim();

                    DocumentManagerEx docMgr =
                        (DocumentManagerEx) ContentSystemServiceExFactory.getInstance().
                                                        getDocumentManagerEx();

                    Course course = CourseDbLoader.Default.getInstance().loadByBatchUid(batchUid);

                    // Remove the course home folder
                    String homeDirPath = docMgr.getHomeDirectory(course);

                    if (homeDirPath != null)
                    {
                        try
                        {
                            docMgr.remove(homeDirPath);
                        }
                        catch (KeyNotFoundException knfe)
                        {

                        }
                    }

                    ctx.commitContext();

                }
                catch (Exception e)
                {
                    LogServiceFactory.getInstance().logError(
                        "Course home folder removal failure for batchUid=" + batchUid, e);
                    if (ctx != null)
                    {
                        ctx.rollbackContext();
                    }
                }
            }
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    /**
     * Returns a list of links for the given resource.
     * @param res
     * @return A List of CSResoureLinks representing the links for the given resource, or
     * an empty list if there are no links.
     */
    private List<ICSResourceLinkWrapper> loadResourceLinksForResource(Resource res)
    {
        List<ICSResourceLinkWrapper> links = new ArrayList<ICSResourceLinkWrapper>();
        CSResourceLinkDAO dao = new CSResourceLinkDAO();
        links.addAll(dao.loadWrapperByResourceId(res.getPermanentId()));

        return links;
    }

    private Resource internalGetDocument(String location, Context ctx)
    {
        FileSystemEntry fse = null;

        try
        {
            fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(location, ctx);
        }
        catch (DisabledContentAreaFileSystemException e)
        {
            LogServiceFactory.getInstance().logDebug(
                "File not accessible because it's parent Content Area is disabled:" + location, e);
        }
        catch (FailedToFindException f)
        {
            // No file found - null is returned.
        }
        catch (FileSystemException fe)
        {
            LogServiceFactory.getInstance().logDebug("Failed to load Document:  location="
                                                             + location,
                                                     fe);
        }
        catch (BridelinException xe)
        {
            LogServiceFactory.getInstance().logDebug("Failed to load Document:  location="
                            + location,
                    xe);
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logDebug(
                "load of file system entry failed" + exc.getMessage() + " location=" + location,
                exc);
        }

        if (fse == null)
            return null;

        // Cast and return
        if (fse instanceof FileSystemFile)
        {
            return getProxyInstance(ResourceFile.class, new ContentSystemFile(fse));
        }
        return getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fse));
    }

    public boolean isEmptyDirectory(String csDirPath)
    {
        try
        {
            boolean isEmpty = false;
            // An empty path counts as not empty. Any failure while loading or listing the folder
            // also gives false.
            if (StringUtil.notEmpty(csDirPath))
            {
                ResourceFolder csDir = loadFolder(csDirPath);
                List<String> folderContents = csDir.getDirectoryListing();
                isEmpty = CollectionUtils.isEmpty(folderContents);
            }
            return isEmpty;
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logWarning("Failed to determine whehter cs folder is empty", e);
            return false;
        }
    }

}
