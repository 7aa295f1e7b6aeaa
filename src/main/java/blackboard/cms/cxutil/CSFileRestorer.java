package blackboard.cms.cxutil;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.cms.artifact.ArtifactManager;
import blackboard.cms.artifact.ArtifactManagerFactory;
import blackboard.cms.artifact.impl.ArtifactManagerImpl;
import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSDirectory;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.content.ContentFileHelper;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.IDocumentManagerEx;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.filesystem.DiskQuotaException;
import blackboard.platform.filesystem.FailedToFindException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.util.ArtifactUtil;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.GeneralUtil;
import blackboard.util.IOUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;
import blackboard.util.export.FileExporterException;
import blackboard.util.zip.StreamingZipUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.BbWebuiURL;
import com.bridelin.webui.BbWebuiUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * This class handles checking and restoring file dependencies in VTBE code.
 */
public class CSFileRestorer
{

	public static final String IMPORTED_CONTENT = "_ImportedContent_";

	/**
	 * Intended to be a broad regex pattern that will find all embedded/attached file references
	 * in content. They appear as "@X@EmbeddedFile.location@X@[file name]".
	 */
	private static final String LOCAL_EMBEDDED_FILE_STR = "(@X@EmbeddedFile.location@X@([^\"']+))(\"|')";
	private static final Pattern LOCAL_EMBEDDED_PATTERN = Pattern.compile(LOCAL_EMBEDDED_FILE_STR, Pattern.CASE_INSENSITIVE);
	/**
	 * This matches a leftover attribute start such as " width=", a self-closing "/>" or a ">", so
	 * cleanUpFileName can cut the name before it.
	 */
	private static final Pattern INVALID_STRINGS_PATTERN = Pattern.compile("(\\s+\\w+=|\\s*/>|\\s*>)");
	public static final String SRC_TO_TARGET_PATH_FLAG = "@@SRC_TRT@@";
	/**
	 * getCSFileName cuts "/xid-" names from this marker onward.
	 */
	private static final String XY_VERSIONED_URL = ":/_xy-3-";
	
	private final String _courseId;
	/**
	 * When set, each local source file is deleted after it is imported.
	 */
	private final boolean _deleteSourceFile;
	/**
	 * Import here redirects imported content folders to the course home; MoveToCS adds source-path
	 * keys to idMap.
	 */
	private CSFileCopyHandler.Operation _operation;

	// Class should only be instantiated through getInstance methods
	protected CSFileRestorer(String crsId, boolean deleteSourceFile, CSFileCopyHandler.Operation operation)
	{
		_courseId = crsId;
		_deleteSourceFile = deleteSourceFile;
		_operation = operation;
	}

	/**
	 * Creates an instance of the CSFileRestorer class
	 * @param courseId The course that needs all embedded artifacts handled
	 * @return a CSFileRestorer instance
	 */
	public static CSFileRestorer getInstance(final String courseId)
	{
		return getInstance(courseId, false, null);
	}

	/**
	 * Creates an instance of the CSFileRestorer class
	 * @param courseId The course that needs all embedded artifacts handled
	 * @param deleteSourceFile Whether the source file should be deleted
	 * @return a CSFileRestorer instance
	 */
	public static CSFileRestorer getInstance(final String courseId, final boolean deleteSourceFile)
	{
		return getInstance(courseId, deleteSourceFile, null);
	}

	/**
	 * Creates an instance of the CSFileRestorer class
	 * @param courseId The course that needs all embedded artifacts handled
	 * @param deleteSourceFile Whether the source file should be deleted
	 * @param operation The operation that should be performed on the files such as import, copy etc.
	 * @return a CSFileRestorer instance
	 */
	public static CSFileRestorer getInstance(final String courseId, final boolean deleteSourceFile,
			final CSFileCopyHandler.Operation operation)
	{
		return new CSFileRestorer(courseId, deleteSourceFile, operation);
	}

	/**
	 * Verifies whether the input folder is a valid CS Folder
	 * @param folder the folder to verify
	 * @return true if it is a valid CS folder, false otherwise
	 */
	public static boolean isValidCSFolder(final String folder)
	{
		// No folder chosen is accepted.
		if (StringUtil.isEmpty(folder))
		{
			return true;
		}
		else if (!"/".equals(folder) && !BridelinData.getEReservesDirName().equalsIgnoreCase(
				BridelinUtil.removeExtraSlashes(folder)))
		{
			Context ctx = null;
			try
			{
				// "/" and the eReserves root (compared ignoring case, after removeExtraSlashes)
				// are rejected. Any other path is valid only if the lookup does not throw.
				ctx = getContext();
				BridelinFileSystemUtil.findFileSystemEntryByRequest(folder, ctx);
				return true;
			}
			catch (final Exception e)
			{
				return false;
			}
			finally
			{
				BridelinContextUtil.releaseContext(ctx);
			}
		}
		return false;
	}

	/**
	 * Determines the SafePath CS Destination Folder
	 *
	 * @param rootDir - the proposed root directory. If the course is the bb
	 *            default import location, then the root course directory is
	 *            returned instead.
	 * @param operation - the import or export operation
	 * @param course - the course object
	 * @param idMap - map of source paths and ids to the created CS paths and ids
	 * @param verifyDir - whether the root directory should be verified first
	 * @return the path of the CS destination directory
	 * @throws FileSystemException
	 */
	public String getCSDir(String rootDir, Course course, CSFileCopyHandler.Operation operation,
			final Map<String, String> idMap, boolean verifyDir) throws FileSystemException
	{
		// A null course returns "".
		String newDir = "";
		if (course != null)
		{
			if (verifyDir)
			{
				rootDir = verifyRootDir(rootDir, operation, course);
			}
			try
			{
				if (!BridelinData.isDynamicallyBuilt(rootDir))
				{
					// If user selects a course wide folder or home folder
					// which is empty, then let it be empty.
					if ((operation == CSFileCopyHandler.Operation.MoveToCS) ||
							(directoryHasExistingFiles(rootDir)))
					{
						// MoveToCS always gets a new [courseId]_ImportedContent_[timestamp]
						// folder. Other operations get one only when the root already has content.
						newDir = createRootImportedContentFolder(rootDir, idMap);
					}
					else
					{
						newDir = rootDir;
					}
				}
				else
				{
					boolean createImportFolder = false;

					if (rootDir.equals(BridelinData.Courses.getTLDName())
							|| rootDir.equals(BridelinData.Orgs.getTLDName()))
					{
						DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
						ResourceFolder directory = docMgr.findOrCreateCourseHomeDirectory(course);

						newDir = directory.getLocation();

						if (directoryHasExistingFiles(newDir))
						{
							createImportFolder = true;
						}
						else
						{
							// Add this folder to the idMap so that duplicate
							// folders will be avoided in other import directories.
							// (Such as if the user is parsing a package file into
							// newly selected directory and the directory has the same
							// full path as an existing directory. This prevents
							// creating redundant directories.)
							idMap.put(rootDir + "/" + course.getCourseId(), newDir);
						}
					}

					else if (rootDir.equals(BridelinData.getEReservesDirName()))
					{
						// Create directory use root dir and didnt create import folder
						newDir = importDirectory(rootDir, course.getCourseId(), idMap, false);
					}

					// if we created the course directory into existing home dir
					// create the _ImportedContent_ sub folder.
					if (createImportFolder || (operation == CSFileCopyHandler.Operation.MoveToCS))
					{
						newDir = createRootImportedContentFolder(newDir, idMap);
					}
				}
			}
			catch (final FileExporterException fee)
			{
				final String errorMsg = BundleManagerFactory.getInstance().getBundle(
						"cs_errors").getString("error.create.root.cs.folder.exception");
				// The exporter failure is rethrown as FileSystemException with a localized
				// message.
				throw new FileSystemException(errorMsg, fee);
			}
		}
		return newDir;
	}

	/**
	 * Isolated boolean check for empty CS folders.
	 *
	 * @param courseDir - the CS path of the folder.
	 * @return - true if there is atleast 1 file.
	 */
	private boolean directoryHasExistingFiles(String courseDir)
	{
		Context ctx = null;
		try
		{
			ctx = BridelinContextUtil.getContext();
			BridelinContextUtil.overrideSecurityManager(ctx);
			FileSystemDirectory dir =
					(FileSystemDirectory) FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), courseDir,
							false, ctx);
			FileSystemEntry[] contents = null;
			if (dir != null)
			{
				contents = dir.getDirectoryContents(false, false);
			}
			if (contents == null)
			{
				// A missing folder, or one with no listing, counts as empty.
				return false;
			}
			for (final FileSystemEntry entry : contents)
			{
				if (entry instanceof FileSystemFile)
				{
					return true;
				}
				// Sub folders count as content unless their content type is "trash", so a folder
				// holding only trash is empty.
				if (!StringUtil.isEqual("trash", entry.getFileContentType()))
				{
					return true;
				}
			}
		}
		catch (final Exception e)
		{
			// Returning true makes getCSDir create an imported content sub folder instead of
			// writing into the root.
			LogServiceFactory.getInstance().logError(
					"Error occurred while reading course folder " + courseDir, e);
			// on any error assume the folder is not empty
			return true;
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
			BridelinContextUtil.restoreSecurityManager(ctx);
		}
		return false;
	}

	/**
	 * Returns a rootDir that is safe for use in a content system URL request
	 *
	 * @param rootDir
	 * @param operation
	 * @param course
	 * @return
	 * @throws FileSystemException
	 */
	public static String verifyRootDir(final String rootDir, final CSFileCopyHandler.Operation operation,
			final Course course) throws FileSystemException
	{
		String safeRootDir = rootDir;
		// A null course returns the input without normalizing it.
		if (null != course)
		{
			safeRootDir = rootDir;
			safeRootDir = getSafeRootDir(safeRootDir);
			final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
					"cs_errors");

			// If the selected path does not exist for a course import, reset to the course home directory
			if ((operation == CSFileCopyHandler.Operation.Import)
					|| (operation == CSFileCopyHandler.Operation.Copy)
					|| ((operation == CSFileCopyHandler.Operation.MoveToCS)
							&& StringUtil.isEmpty(safeRootDir)))
			{
				DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
				safeRootDir = docManager.getHomeDirectory(course);
				if (!doesCSPathExist(safeRootDir)
						&& ((safeRootDir.startsWith(BridelinData.Courses.getTLDName())) 
								|| (safeRootDir.startsWith(BridelinData.Orgs.getTLDName()))))
				{
					// The home directory does not exist yet, so use its parent folder
					safeRootDir = safeRootDir.substring(0, safeRootDir.lastIndexOf('/'));
				}
			}
			else if (StringUtil.notEmpty(safeRootDir))
			{
				// For MoveToCS into a top level folder, use the course's folder if it already exists.
				if ((operation == CSFileCopyHandler.Operation.MoveToCS) &&
						(safeRootDir.equals(BridelinData.Courses.getTLDName())
								|| safeRootDir.equals(BridelinData.Orgs.getTLDName())) &&
						(doesCSPathExist(safeRootDir + "/" + course.getCourseId())))
				{
					// Example: MoveToCS into root "X" for course "ABC101" uses "X/ABC101" when
					// that folder exists.
					safeRootDir = safeRootDir + "/" + course.getCourseId();
				}

				verifyServiceLevel(safeRootDir, course.getServiceLevelType(), course.getCourseId(), bundle);
			}
			else
			{
				// Other operations, null included, with no folder fall back to the top-level root
				// for the service level.
				safeRootDir = getRootDirByServiceLevel(course.getServiceLevelType());
			}

			validateRootDirAvailability(safeRootDir, bundle);
		}

		return safeRootDir;

	}

	private static void verifyServiceLevel(final String rootDir, final Course.ServiceLevel serviceLevel,
			final String courseId, final BbResourceBundle bundle) throws FileSystemException
	{
		// An empty root or a null service level skips these checks.
		if (StringUtil.notEmpty(rootDir) && (serviceLevel != null))
		{
			// Non-community courses may not use the Orgs or Users roots. Communities may not use
			// the Courses, Users or eReserves roots.
			if (serviceLevel != Course.ServiceLevel.COMMUNITY
					&& (rootDir.equals(BridelinData.Orgs.getTLDName()) || rootDir.equals(BridelinData.Users
							.getTLDName())))
			{
				final String errorMsg = bundle.getString("error.invalid.course.root.cs.folder", new String[] {
						rootDir, courseId });
				throw new FileSystemException(errorMsg);
			}
			else if (serviceLevel == Course.ServiceLevel.COMMUNITY)
			{
				if (rootDir.equals(BridelinData.Courses.getTLDName())
						|| rootDir.equals(BridelinData.Users.getTLDName())
						|| rootDir.equals(BridelinData.getEReservesDirName()))
				{
					final String errorMsg = bundle.getString("error.invalid.org.root.cs.folder", new String[] {
							rootDir, courseId });
					throw new FileSystemException(errorMsg);
				}
			}
		}
	}

	private static String getRootDirByServiceLevel(final Course.ServiceLevel serviceLevel)
	{
		String rootDir = null;

		// A null service level selects the Courses root.
		if (serviceLevel == Course.ServiceLevel.COMMUNITY)
		{
			rootDir = BridelinData.Orgs.getTLDName();
		}
		else
		{
			rootDir = BridelinData.Courses.getTLDName();
		}

		return rootDir;
	}

	private static void validateRootDirAvailability(final String rootDir, final BbResourceBundle bundle)
			throws FileSystemException
	{
		if (!ContentAreaUtil.canAddContentToContentArea(rootDir))
		{
			final String errorMsg = bundle.getString("error.content.area.unavailable",
					new String[] { rootDir });
			throw new FileSystemException(errorMsg);
		}

		// The two top-level roots skip the write check; every other root must allow import data or
		// the assertion throws.
		if (!rootDir.equals(BridelinData.Courses.getTLDName()) && !rootDir.equals(BridelinData.Orgs.getTLDName()))
		{
			final DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
			docManager.assertDocumentCanWriteImportData(rootDir);
		}
	}

	/**
	 * Returns a rootDir that is safe for use in a content system URL request
	 *
	 * @param rootDir
	 * @return
	 */
	private static String getSafeRootDir(final String rootDir)
	{
		String safeRootDir;
		safeRootDir = rootDir;
		// Example: "courses\\ABC101" becomes "/courses/ABC101" before removeExtraSlashes runs.
		if (StringUtil.notEmpty(safeRootDir))
		{
			// make sure the path starts from the root
			if (safeRootDir.charAt(0) != '/')
			{
				safeRootDir = "/" + safeRootDir;
			}
			// make sure the path does not contain any backslashes ( "\" )
			safeRootDir = safeRootDir.replaceAll("\\\\", "/");
			safeRootDir = BridelinUtil.removeExtraSlashes(safeRootDir);
		}
		return safeRootDir;
	}

	/**
	 * Returns a rootDir that is safe for use in a content system URL request.
	 * Unlike the verifyRootDir method, this does not rely on a course site.
	 *
	 * @param rootDir
	 * @param serviceLevel
	 * @return
	 * @throws FileSystemException
	 */
	public static String verifyRootDirByServiceLevel(final String rootDir,
			final Course.ServiceLevel serviceLevel, final String courseId)
			throws FileSystemException
	{
		final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
				"cs_errors");
		String safeRootDir = rootDir;
		safeRootDir = getSafeRootDir(safeRootDir);

		if (StringUtil.notEmpty(safeRootDir))
		{
			verifyServiceLevel(safeRootDir, serviceLevel, courseId, bundle);
		}
		else
		{
			safeRootDir = getRootDirByServiceLevel(serviceLevel);
		}

		validateRootDirAvailability(safeRootDir, bundle);

		return safeRootDir;
	}

	/**
	 * Checks whether the input content system path exists and is accessible.
	 *
	 * @param path
	 * @return
	 */
	private static boolean doesCSPathExist(final String path)
	{
		boolean result = true;
		try
		{
			final DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
			docManager.assertDocumentIsAccessible(path);
		}
		catch (final FileSystemException fse)
		{
			// Only FileSystemException counts as missing; other exceptions propagate.
			result = false;
		}
		return result;
	}

	/**
	 * Creates a directory.
	 *
	 * @param rootDir
	 * @param dirName
	 * @param uniqueName - If true, ensure that dirName is a unique directory
	 *            name
	 * @return
	 * @throws FileExporterException
	 */
	private static CSDirectory createCSDir(final String rootDir, String dirName, final boolean uniqueName)
			throws FileExporterException
	{
		CSContext csCtx = null;
		CSDirectory directory = null;
		try
		{
			csCtx = CSContext.getContext();
			// ensure that the new Directory has a unique name
			if (uniqueName)
			{
				dirName =
						BridelinFileSystemUtil.getNextSafeFileName(rootDir, dirName, csCtx.getBridelinContext());
			}
			directory = CSFileExporter.createDir(rootDir, dirName);
			// The commit happens only after the directory exists.
			csCtx.commit();
			return directory;
		}
		catch (final Exception e)
		{
			if (null != csCtx)
			{
				csCtx.rollback();
			}
			if (e instanceof FileExporterException)
			{
				// FileExporterException is rethrown unwrapped, and other failures are wrapped.
				throw (FileExporterException) e;
			}
			throw new FileExporterException(e);
		}
	}

	/**
	 * Updates the ACLs for the input folder so all course members have
	 * permission
	 *
	 * @param path the folder path
	 * @param courseId the course id
	 */
	public static void updateACL(final String path, final String courseId, final boolean isOrg)
	{
		if (StringUtil.isEmpty(path) || StringUtil.isEmpty(courseId))
		{
			return;
		}

		final blackboard.platform.contentsystem.manager.SecurityManager pMgr = ContentSystemServiceFactory
				.getInstance().getSecurityManager();

		List<CourseRole> roleList = null;
		String principal = null;
		try
		{
			roleList = CourseRoleDbLoader.Default.getInstance().loadAll();
		}
		catch (final Exception e)
		{
			// If the roles cannot be loaded, no ACL is changed.
			roleList = null;
		}

		if ((roleList != null) && (roleList.size() > 0))
		{
			for (final CourseRole role : roleList)
			{
				// isOrg selects the organization or course permission setting for each role.
				if (isOrg ? ContentSystemSettings.RolePermissions.Organization.getHasFullFilePermissions(role)
						: ContentSystemSettings.RolePermissions.Course.getHasFullFilePermissions(role))
				{
					principal =
							BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(courseId,
									CourseMembership.Role.fromIdentifier(role.getIdentifier()));

					try
					{
						pMgr.updateAccessControl(path, principal, true, true, true, true, true);
					}
					catch (final Exception exc)
					{
						// If this occurs, suppress the issue and continue through the role loop - a principal
						// missing from ACL isn't necessarily the end of the world
						LogServiceFactory.getInstance().logDebug("failed updating principal:" + principal, exc);
					}
				}
			}
		}

	}

	/**
	 * Restores the file on the content system and returns the bridelin id url of
	 * the restored file.
	 *
	 * @param filePath - file path
	 * @param packageDir - the location of the zipped package contents.
	 * @param dstnDir - the target CS destination root directory.
	 * @param csDirSubFolder - for packages, the sub-directory in the destination root directory.
	 * @param idMap - list of previously imported destination file identifiers.
	 * @param course - the course object
	 * @param attachedFileName - the original name with which this file was attached
	 * @throws Exception
	 */
	public String restoreFileonCS(final String filePath, final String packageDir, final String dstnDir,
			final String csDirSubFolder, final Map<String, String> idMap, final Course course,
			final Content content, String attachedFileName, final CSResultSet resultSet) throws Exception
	{
		// Lookups run in this order: idMap by filePath, then by the expected CS path, then by the
		// absolute source path. If the source file is missing, filePath is read as a CS reference
		// and the package is searched for it; failing that, an existing CS item is linked. A file
		// is written only when a source exists inside packageDir and no key is mapped. An empty
		// filePath returns null.
		String bridelinIdUrl = null;
		String newId = null;
		String destinationFileName = null;
		CSResource.CSStatus status = CSResource.CSStatus.Succeeded;
		String bridelinId = null;

		try
		{
			if (StringUtil.notEmpty(filePath))
			{
				/*
				 * if we've previously processed the same file,
				 * use the destination file's id
				 */
				newId = idMap.get(filePath);
				if (StringUtil.isEmpty(newId))
				{
					// look up the file by its expected content system path
					final String csExpectedFileName =
							getCSFileName(BridelinUtil.removeExtraSlashes(dstnDir), csDirSubFolder, filePath);
					newId = idMap.get(csExpectedFileName);
					if (StringUtil.isEmpty(newId))
					{
						File sourceFile = new File(packageDir, filePath);
						/*
						 * if we've previously processed this file,
						 * use the destination file's id
						 */
						newId = idMap.get(sourceFile.getAbsolutePath());

						// Earlier version of Package does not have the file in
						// same relative location needs special handling.

						// Check if there is an equivalent CS file for the input
						// filePath.
						if (StringUtil.isEmpty(newId) && !sourceFile.exists())
						{
							String csFileName = getCSFileName(filePath);
							if (StringUtil.notEmpty(csFileName))
							{
								// strip out the embedded filename
								BbWebuiURL webUrl = new BbWebuiURL(csFileName);
								bridelinId = webUrl.getBridelinId();

								// check if we've already processed this file so we don't create duplicate entries in the content system
								newId = idMap.get(bridelinId);

								if (StringUtil.isEmpty(newId))
								{
									String targetFileName = null;
									// Entry-id URLs are searched for by id, and path URLs by their
									// last path segment.
									if (webUrl.isEntryId())
									{
										targetFileName = getFileName(packageDir, bridelinId);
									}
									else
									{
										targetFileName = getFileName(packageDir,
												csFileName.substring(csFileName.lastIndexOf("/") + 1));
									}

									if (StringUtil.notEmpty(targetFileName))
									{
										// found the file on the Zip package directory
										sourceFile = new File(targetFileName);
									}
									else
									{
										/*
										 * see if the file exists in the package directory
										 * but is html encoded
										 */
										String encodedFileName =
												FileUtil.findEncodedFileName(new File(packageDir), filePath);
										if (StringUtil.notEmpty(encodedFileName))
										{
											sourceFile = new File(packageDir, encodedFileName);
											// The package holds an encoded form of the name, and
											// destinationFileName makes the CS file keep filePath
											// itself as its name.
											destinationFileName = filePath;
										}
									}
									if (StringUtil.isEmpty(attachedFileName))
									{
										// attachedFileName defaults to filePath only on this
										// branch.
										attachedFileName = filePath;
									}

									newId = idMap.get(sourceFile.getAbsolutePath());

									// see if still can't find the source file anywhere at all.
									if (StringUtil.isEmpty(newId)
											&& ((sourceFile == null) || !sourceFile.exists()))
									{
										// It may be possibly another file on the content sytem.
										// Link to the existing CS item instead of copying it.
										if (StringUtil.notEmpty(bridelinId))
										{
											bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(bridelinId);
											// The returned URL points at the existing item even
											// when the status is not Succeeded; the status goes to
											// the result set.
											status = linkToExistingCSItemAndUpdateACL(bridelinIdUrl, course);
										}
									}
								}
							}
						}

						// isInsideDirectory stops names such as "../x" from reaching files outside
						// packageDir.
						if ((sourceFile != null) && sourceFile.exists()
								&& StringUtil.isEmpty(newId) && isInsideDirectory(packageDir, sourceFile))
						{
							/*
							 * Create the CSDirSubFolder - if no folder name is already
							 * stored in content
							 */
							String csSubFolder = csDirSubFolder;

							if (StringUtil.isEmpty(csSubFolder))
							{
								// A sub folder is derived only when none was given.
								csSubFolder = deriveCSSubDir(content, sourceFile);
							}

							bridelinIdUrl =
									saveFileToContentSystem(dstnDir, csSubFolder, sourceFile, bridelinId, idMap,
											destinationFileName);
						}
					}
				}

				if (StringUtil.notEmpty(newId))
				{
					bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(newId);
				}
			}
		}
		catch (final Exception e)
		{
			if (e instanceof DiskQuotaException && resultSet != null)
			{
				// The quota flag is set before rethrowing. No resource is recorded, since no URL
				// exists yet.
				resultSet.setDiskQuotaErrorThrown();
			}
			status = CSResource.CSStatus.OtherException;
			throw e;
		}
		finally
		{
			if ((resultSet != null) && StringUtil.notEmpty(bridelinIdUrl))
			{
				// An id taken from idMap is reported as is; otherwise it is parsed from the URL.
				// Nothing is recorded without a URL.
				bridelinId = StringUtil.notEmpty(newId) ? newId : new BbWebuiURL(bridelinIdUrl).getBridelinId();
				resultSet.addCSResource(bridelinId, attachedFileName, status);
			}
		}

		return bridelinIdUrl;
	}

	/**
	 *
	 * @param destFile the landing file to restore
	 * @param dstnDir the file's new location
	 * @param cSSubFolder
	 * @param oldId the original file id.
	 * @param idMap
	 * @return
	 * @throws FileExporterException
	 * @throws FileSystemException
	 */
	public String saveFileToContentSystem(String dstnDir, final String cSSubFolder, final File destFile,
			final String oldId, final Map<String, String> idMap, final String destinationFileName)
            throws FileExporterException, FileSystemException
	{
		if (destFile.exists())
		{
			String dir = dstnDir;

			// The folder tree is skipped when oldId is already mapped, because the private
			// overload then returns the existing entry without writing.
			if (StringUtil.notEmpty(cSSubFolder)
					&& ((StringUtil.isEmpty(oldId)) || !idMap.containsKey(oldId)))
			{
				dir = createFolderTree(dir, cSSubFolder, idMap);
			}

			return saveFileToContentSystem(dir, destFile, oldId, idMap, destinationFileName);
		}
		// A missing source is reported as IllegalArgumentException, not as a file system
		// exception.
		throw new IllegalArgumentException(
				"Failed to save course file because the source file specified: \""
						+ FileUtil.getFileName(destFile.getAbsolutePath()) + "\" can not be found.");
	}

	/**
	 *
	 * @param dir
	 * @param subFolder
	 * @param fileIdMap
	 * @return
	 * @throws FileExporterException
	 */

	public String createFolderTree(String dir, String subFolder, final Map<String, String> fileIdMap)
			throws FileExporterException
	{
		subFolder = verifyPathSeparator(subFolder);
		// rootCSDir + "/" + CSSubDirName may not exceed 400 characters
		if ((dir.length() + subFolder.length()) + 1 > 400)
		{
			String msg =
					"Cannot create " + subFolder + " within " + dir + " because the path is too long";
			LogServiceFactory.getInstance().logWarning(msg);
			return dir;
		}
		// Empty segments from leading, trailing or doubled slashes are skipped. Each segment is
		// created under the previous one.
		final String[] subFolders = subFolder.split("/");
		if ((subFolders != null) && (subFolders.length > 0))
		{
			for (final String subDir : subFolders)
			{
				if (StringUtil.notEmpty(subDir))
				{
					dir = importDirectory(dir, subDir, fileIdMap, false);
				}
			}
		}
		return dir;
	}

	/**
	 * Saves the input file to Content Sytem
	 *
	 * @param rootCSDir
	 * @param sourceFile
	 * @param strFileId
	 * @param idMap
	 * @return
	 * @throws FileExporterException
	 * @throws FileSystemException
	 */
	private String saveFileToContentSystem(final String rootCSDir, final File sourceFile,
			final String strFileId, final Map<String, String> idMap, final String destinationFileName)
            throws FileExporterException, FileSystemException
	{
		String bridelinIdUrl = "";

		// have we previously imported this file?
		if (StringUtil.notEmpty(strFileId) && idMap.containsKey(strFileId))
		{
			final String newId = idMap.get(strFileId);
			bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(newId);
		}
		else
		{
			// import this file to the CS
			Context ctx = null;
			try
			{
				ctx = getContext();
				bridelinIdUrl = importFile(rootCSDir, sourceFile, strFileId, idMap, ctx, destinationFileName);
				// The local source is deleted whenever importFile returns, including when it only
				// reused an existing mapping.
				if (_deleteSourceFile)
				{
					FileUtil.delete(sourceFile);
				}
			}
			finally
			{
				BridelinContextUtil.releaseContext(ctx);
			}
		}
		return bridelinIdUrl;
	}

	private static boolean isInsideDirectory(final String baseDir, final File file) throws IOException
	{
		// An empty base dir accepts every file.
		if (StringUtil.isEmpty(baseDir))
		{
			return true;
		}
		String base = new File(baseDir).getCanonicalPath();
		final String path = file.getCanonicalPath();
		if (path.equals(base))
		{
			return true;
		}
		// The separator is appended so that "/tmp/pkg2/a" is not treated as inside "/tmp/pkg".
		// Canonical paths resolve ".." before comparing.
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return path.startsWith(base);
	}

	protected static String getCSFileName(String fileName)
	{
		// Null or empty names are returned as they are.
		if (StringUtil.isEmpty(fileName))
		{
			return fileName;
		}

		if (ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().accessedViaWebDAV(fileName))
		{
			// WebDAV-form names keep everything from the first '/'.
			fileName = fileName.substring(fileName.indexOf("/"));
		}
		else if (fileName.indexOf("@X@artifact_") >= 0)
		{
			// This assumes the string begins with "@X@artifact_" (12 characters) and ends with a
			// 3-character suffix, and keeps only the id between them. Example:
			// "@X@artifact_abc@X@" becomes "abc", which is then turned into an id URL.
			fileName = fileName.substring(12, fileName.length() - 3);
			fileName = BbWebuiUtil.getBridelinIdUrl(fileName);
		}
		else if ((fileName.charAt(0) != '/') && (fileName.indexOf(".") == -1))
		{
			// If the file does not begin with "/" and does not have a "."
			// it may be a plain bridelin id.
			final String bridelinIdURL = BbWebuiUtil.getBridelinIdUrl(fileName);
			// Also ensure that the file name is indeed a bridelin id
			final BbWebuiURL url = new BbWebuiURL(bridelinIdURL);
			if (StringUtil.notEmpty(url.getBridelinId()))
			{
				fileName = bridelinIdURL;
			}
			else
			{
				fileName = "/" + fileName;
			}
		}
		else if (fileName.startsWith("/xid-") && (fileName.indexOf(XY_VERSIONED_URL) > -1))
		{
			// Example: "/xid-abc_1:/_xy-3-rest" becomes "/xid-abc_1".
			fileName = fileName.substring(0, fileName.indexOf(XY_VERSIONED_URL));
		}

		return fileName;
	}

	private static String getFileName(final String pkDir, final String id)
	{
		final File pkDr = new File(pkDir);
		final List<String> listOfFiles = Arrays.asList(FileUtil.getDeepDirectoryListing(pkDr));
		String fileName = "";
		// The id is matched literally, ignoring case, anywhere in the full path. The first match
		// in listing order wins, and "" is returned when there is none.
		final Pattern pattern = Pattern.compile("\\Q" + id + "\\E", Pattern.CASE_INSENSITIVE);
		for (final String file : listOfFiles)
		{
			// A ".xml" file whose name without ".xml" is also listed is metadata and is skipped,
			// so the id matches the content file and not its metadata.
			if (file.endsWith(".xml"))
			{
				final String noXml = file.substring(0, file.lastIndexOf("."));
				if (listOfFiles.contains(noXml))
				{
					continue;
				}
			}
			final Matcher matcher = pattern.matcher(file);
			if (matcher.find())
			{
				fileName = file;
				break;
			}
		}
		return fileName;
	}

	public String parseVTBEText(final String vtbeStr, final String packageDir, final String localResourceDir,
			final String destinationDir, final String csDirSubFolder, final Map<String, String> idMap,
			final Course course, final CSResultSet resultSet)
	{
		String sourceDir = localResourceDir;
		if(StringUtil.isEmpty(localResourceDir)){
			sourceDir = packageDir;
		}
		 
		// csDirSubFolder serves both ordinary and embedded files, and content is null.
		return parseVTBEText(vtbeStr, packageDir, sourceDir, destinationDir, csDirSubFolder, 
				csDirSubFolder, idMap, CSFileCopyHandler.ImportFileType.All, course, null, resultSet);
	}
	
	public String parseVTBEText(String vtbeText, String packageDir, String destinationDir, String csDirSubFolder, 
			String csEmbeddedFileDir, Map<String, String> idMap, Course course, Content content,
			String localResourceDir, CSResultSet resultSet)
	{
		// The argument order differs from the target overload, where localResourceDir comes third.
		return parseVTBEText(vtbeText, packageDir, localResourceDir, destinationDir, csDirSubFolder, 
				csEmbeddedFileDir, idMap, CSFileCopyHandler.ImportFileType.All, course, content, resultSet);
	}

	public String parseVTBEText(String vtbeText, String packageDir, String localResourceDir, String destinationDir,
			String csDirSubFolder, String csEmbeddedFileDir, final Map<String, String> idMap,
			final CSFileCopyHandler.ImportFileType fileType, final Course course, final Content content,
			final CSResultSet resultSet)
	{

		CSFileCopyHandler.ImportFileType type = fileType;
		
		// A null type means All.
		if (type == null)
		{
			type = CSFileCopyHandler.ImportFileType.All;
		}

		// Text without artifact tokens is parsed for webdav, legacy artifact and local embedded links
		if (vtbeText.indexOf("@X@artifact_") == -1)
		{
			if (type == CSFileCopyHandler.ImportFileType.All)
			{
				// Now parse Webdav VTBE Text
				vtbeText = parseWebDavVTBEText(vtbeText, packageDir, destinationDir, csDirSubFolder, idMap, course, content, resultSet);
				// Now parse Embedded artifact VTBE Text
				vtbeText = parseLegacyEmbeddedArtifactVTBEText(vtbeText, packageDir, destinationDir, csDirSubFolder, idMap, course, content, resultSet);	
			}
			// Parse local embedded files and regular embedded files
			// (Parse local embedded files even if FileType is FilesOnly as local embedded files are always imported)
			vtbeText = parseLocalEmbeddedVTBEText(vtbeText, localResourceDir, destinationDir, csEmbeddedFileDir, idMap, course, content, resultSet);
		}
		else
		{
			if (type == CSFileCopyHandler.ImportFileType.All)
			{
				final Context ctx = BridelinContextUtil.getContext();

				try
				{
					// Parse embedded artifact id's
					vtbeText = parseArtifactVTBEText(vtbeText, packageDir, destinationDir, csDirSubFolder, csEmbeddedFileDir, idMap, ctx,
													 course, content, resultSet);
				}
				finally
				{
					BridelinContextUtil.releaseContext(ctx);
				}
			}
		}

		return vtbeText;
	}

	/**
	 * For VTBE webdav urls, look them up in the content system navigation table and update
	 * the src text to point to the newly created bridelin ID. Create support for each type
	 * of dependent file from WebDav
	 *
	 * @param vtbeStr
	 * @param packageDir
	 * @param destinationDir
	 * @param csDirSubFolder
	 * @param idMap
	 * @return
	 */
	private String parseWebDavVTBEText(String vtbeStr, final String packageDir, final String destinationDir,
			final String csDirSubFolder, final Map<String, String> idMap, final Course course,
			final Content content, final CSResultSet resultSet)
	{
		final VTBEParserUtil.ParserCallback callback = new VTBEParserUtil.ParserCallback()
		{
			@Override
			public String call(String oldId) throws Exception
			{
				// The restore URL is ignored. The new id is read from idMap by oldId and is null
				// when the restore did not map it.
				restoreFileonCS(oldId, packageDir, destinationDir, csDirSubFolder, idMap, course, content, null, resultSet);
				return idMap.get(oldId);
			}
		};

		vtbeStr = VTBEParserUtil.parseWebDavVTBEText(vtbeStr, callback);

		return vtbeStr;
	}

	/**
	 * Finds and updates embedded artifact ids referenced in content
	 *
	 * @param vtbeStr
	 * @param packageDir
	 * @param destinationDir
	 * @param csDirSubFolder
	 * @param idMap
	 * @return
	 */
	private String parseLegacyEmbeddedArtifactVTBEText(String vtbeStr, final String packageDir,
			final String destinationDir, final String csDirSubFolder, final Map<String, String> idMap,
			final Course course, final Content content, final CSResultSet resultSet)
	{
		// Null or empty input returns "".
		if (StringUtil.isEmpty(vtbeStr))
		{
			return "";
		}

		// Do a separate check to see if VTBE Text contains artifact_
		// This avoids the cost of the pattern matching step which is expensive
		if (!vtbeStr.contains("artifact_"))
		{
			return vtbeStr;
		}

		final StringBuffer output = new StringBuffer();

		final Matcher matcher = ArtifactUtil.ARTIFACT_90_ID_PATTERN.matcher(vtbeStr);
		while (matcher.find())
		{
			try
			{
				String bridelinToken = matcher.group(0);
				String oldId = matcher.group(2);
				String newId;
				String newLink;
				newId = null;

				// Restore the file on the content system
				final String bridelinIdUrl =
						restoreFileonCS(oldId, packageDir, destinationDir, csDirSubFolder, idMap, course,
								content, null, resultSet);

				// Did we just import this file?
				newId = idMap.get(oldId);

				// Patch up the reference to the WebDav URL to point to the bridelin ID
				if (StringUtil.notEmpty(newId))
				{
					FileSystemEntry entry;
					entry = getFileSystemEntryByPath(bridelinIdUrl);
					newLink = getEmbeddedArtifactLink(entry);

					/*
					 * escape newLink so that the regex expression can handle it properly
					 */
					final String escapedOldLink = Pattern.quote(bridelinToken);
					final String escapedNewLink = Matcher.quoteReplacement(newLink);
					// Replacing the quoted whole token inside itself yields newLink, so the entire
					// token becomes the anchor. An entry that cannot be found gives an empty link,
					// and the token is removed.
					bridelinToken = matcher.group(0).replaceFirst(escapedOldLink, escapedNewLink);
				}

				matcher.appendReplacement(output, Matcher.quoteReplacement(bridelinToken));
			}
			catch (final Exception e)
			{
				// A token that fails to parse is skipped.
			}
		}
		// Tokens skipped by the catch keep their original text. appendReplacement and appendTail
		// copy everything since the last append position, so a failed token is carried over
		// unchanged.
		matcher.appendTail(output);
		return output.toString();
	}

	/**
	 * Constructs the embedded link for the input entry.
	 *
	 * @param entry the file system entry.
	 * @return the embedded link for the input entry.
	 */
	protected static String getEmbeddedArtifactLink(final FileSystemEntry entry)
	{
		String link = "";

		if (entry != null)
		{
			final StringBuilder builder = new StringBuilder();

			// The output is <a href="[embedded link]" artifacttype="[type]">[base name]</a>.
			// artifacttype is omitted when the type is unknown, and a null entry gives "".
			builder.append("<a href=\"");

			builder.append(getEmbeddedCSLinkForBridelinId(entry.getEntryID()));

			// Get artifact type attribute
			final ArtifactManager artifactMgr = ArtifactManagerFactory.getInstance();
			final ArtifactType type = artifactMgr.getArtifactType(entry);

			if (type != null)
			{
				builder.append("\" artifacttype=\"");
				builder.append(type.getName());
			}

			builder.append("\">");
			builder.append(FileSystemUtil.getBaseName(entry.getName()));
			builder.append("</a>");

			link = builder.toString();
		}

		return link;
	}

	/**
	 * Finds and updates embedded artifact ids referenced in content
	 *
	 * @param vtbeStr
	 * @param packageDir
	 * @param destinationDir
	 * @param csDirSubFolder
	 * @param idMap
	 * @return
	 */
	private String parseArtifactVTBEText(String vtbeStr, final String packageDir, final String destinationDir,
			final String csDirSubFolder, final String csEmbeddedDir, final Map<String, String> idMap,
			final Context ctx, final Course course, final Content content, final CSResultSet resultSet)
	{
		if (StringUtil.notEmpty(vtbeStr) && (vtbeStr.indexOf("@X@artifact_") >= 0))
		{
			final StringBuffer output = new StringBuffer();

			final Matcher matcher = ArtifactManager.TOOLS_ARTIFACT_PATTERN.matcher(vtbeStr);
			while (matcher.find())
			{
				String bridelinToken = matcher.group(0);
				String oldId = matcher.group(1);
				String newId = null;
				String artifactContent = null;
				File fileToCopy = null;
				FileSystemEntry entry = null;
				CSResource.CSStatus status = CSResource.CSStatus.Succeeded;
				boolean fileFound = true;

				try
				{
					// Did we just import this file?
					newId = idMap.get(oldId);
					if (StringUtil.notEmpty(newId))
					{
						// get the contents of the imported file entry
						entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(newId, ctx);

						// Only HTML, CSS and JS entries are read and reparsed. Other already
						// imported artifacts still get the new id in their token.
						if (needsParsing(entry))
						{
							artifactContent = getContentOfFileSystemEntry(entry, ctx);
						}
					}
					else
					{
						String fileName = getFileName(packageDir, oldId);
						if (StringUtil.notEmpty(fileName))
						{
							fileToCopy = new File(fileName);
							if (fileToCopy.exists())
							{
								// get the package file contents.
								artifactContent = getPackageFileContent(fileToCopy);
							}
							else
							{
								// A package match that no longer exists skips parsing. When no
								// package file matches at all, fileFound stays true and
								// artifactContent stays null.
								fileFound = false;
							}
						}
					}

					if (StringUtil.notEmpty(artifactContent) && fileFound)
					{
						// The artifact body is parsed with a null result set, so files it
						// references are restored but not reported. They still share idMap and are
						// reused.
						String parsedArtifactContent =
								parseWebDavVTBEText(artifactContent, packageDir, destinationDir, csDirSubFolder,
										idMap, course, content, null);
						parsedArtifactContent =
								parseLegacyEmbeddedArtifactVTBEText(parsedArtifactContent, packageDir, destinationDir,
										csDirSubFolder, idMap, course, content, null);
						parsedArtifactContent =
								parseLocalEmbeddedVTBEText(parsedArtifactContent, packageDir, destinationDir, csEmbeddedDir, 
										idMap, course, content, null);

						if (StringUtil.notEmpty(newId))
						{
							// if the artifact content was modified, update it.
							if (!StringUtil.isEqual(artifactContent, parsedArtifactContent))
							{
								// updateCSFile returns the permanent id of the rewritten entry,
								// and that id goes into the token.
								newId = updateCSFile(parsedArtifactContent, entry.getName());
							}
						}
						else // create a new file entry
						{
							// if the artifact content was modified, update the source file
							if (!StringUtil.isEqual(artifactContent, parsedArtifactContent))
							{
								// The package copy is rewritten before import so the content
								// system receives the patched body.
								FileUtil.writeStringToFile(parsedArtifactContent, fileToCopy);
							}
							// restore the artifact
							saveFileToContentSystem(destinationDir, csDirSubFolder, fileToCopy, oldId, idMap, null);
							// saveFileToContentSystem records oldId in idMap, which is read back
							// here. If nothing was written, newId stays empty and the token is
							// linked as an existing item.
							newId = idMap.get(oldId);
						}
					}

					if (StringUtil.notEmpty(newId))
					{
						// Patch up the reference to the WebDav URL to point to the bridelin ID
						final String escapedOldId = Pattern.quote(oldId);
						final String escapedNewId = Matcher.quoteReplacement(newId);
						// Only the first occurrence of the id inside the token is replaced;
						// quoting keeps regex characters in ids literal.
						bridelinToken = bridelinToken.replaceFirst(escapedOldId, escapedNewId);
					}
					else
					{

						// The current package being imported
						// may be a later version of a previously
						// exported package. In this case the oldId
						// should be found on the CS, so link to
						// the existing file.
						String bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(oldId);
						status = linkToExistingCSItemAndUpdateACL(bridelinIdUrl, course);
					}
				}
				catch (final Exception e)
				{
					if (e instanceof DiskQuotaException)
					{
						// resultSet is dereferenced here and below without a null check, so
						// callers reaching the artifact path must supply one.
						resultSet.setDiskQuotaErrorThrown();
					}
					status = CSResource.CSStatus.OtherException;
				}

				matcher.appendReplacement(output, bridelinToken);
				// The original id is reported when no new id was obtained.
				String bridelinId = StringUtil.notEmpty(newId) ? newId : oldId;
				resultSet.addCSResource(bridelinId, null, status);
			}
			matcher.appendTail(output);

			// Tag the artifact with its parent content id
			vtbeStr = (content == null) ? output.toString()
					: ArtifactManagerImpl.insertParentIdTokenToArtifact(output.toString(), content.getId());
		}

		return vtbeStr;
	}

	/**
	 * Checks whether an existing content system item can be linked from the course.
	 *
	 * @param bridelinIdUrl the bridelin id url of the existing item
	 * @param course the course
	 * @return status of link creation
	 * @throws FileExporterException
	 */
	public static CSResource.CSStatus linkToExistingCSItemAndUpdateACL(String bridelinIdUrl, Course course)
            throws FileExporterException
	{
		// Exceptions propagate with the context released, so this default is only seen when no
		// branch sets a status.
		CSResource.CSStatus status = CSResource.CSStatus.OtherException;
		Context ctx = null;
		try
		{
			ctx = BridelinContextUtil.getContext();
			FileSystemEntry entry = getFileSystemEntryByPath(bridelinIdUrl, ctx);

			if (entry != null)
			{
				// Permissions are checked differently depending on whether the content system is licensed.
				boolean isLicensed = LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_CONTENT_SYSTEM);

				// Ensure the file is available to the new course.
				if (isLicensed)
				{
					// With the licensed content system, the entry must be user-permissionable.
					if (entry.isUserPermissionable())
					{
						status = CSResource.CSStatus.Succeeded;
					}
					else
					{
						status = CSResource.CSStatus.InsufficientPermission;
					}
				}
				else
				{
					String courseHomeDir = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(course);

					// Without the license, the item must lie under the course home directory,
					// judged by name prefix.
					if(entry.getName().startsWith(courseHomeDir))
					{
						status = CSResource.CSStatus.Succeeded;
					}
					else
					{
						status = CSResource.CSStatus.FileNotFound;
					}
				}
			}
			else
			{
				status = CSResource.CSStatus.FileNotFound;
			}
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
		}
		return status;
	}

	/**
	 * Finds local embedded file references of the form
	 * "@X@EmbeddedFile.location@X@[file name]", restores the referenced files on the
	 * content system and updates the links to point to the restored files.
	 *
	 * @param vtbeStr
	 * @param localResourceDir
	 * @param destinationDir
	 * @param csEmbeddedDir
	 * @param idMap
	 * @return
	 */
	private String parseLocalEmbeddedVTBEText(String vtbeStr, final String localResourceDir,
			final String destinationDir, final String csEmbeddedDir, final Map<String, String> idMap,
			final Course course, final Content content, final CSResultSet resultSet)
	{
		if (StringUtil.notEmpty(vtbeStr))
		{
			final StringBuffer output = new StringBuffer();
			String csEmbeddeFileDir = csEmbeddedDir;
			// With no embedded dir given, the content's folder path plus "/embedded" is used.
			if (StringUtil.isEmpty(csEmbeddeFileDir) && (content != null))
			{
				csEmbeddeFileDir = getCSEmbeddedFilePath(content, null);
			}

			final Matcher matcher = LOCAL_EMBEDDED_PATTERN.matcher(vtbeStr);
			while (matcher.find())
			{
				try
				{
					String token = matcher.group(0);
					String localLink = matcher.group(1);
					String fileName = matcher.group(2);
					// Only the file name is URL-decoded. localLink keeps its encoded form so it
					// still matches the text inside the token.
					fileName = cleanUpFileName(URLUTF8Encoder.decode(fileName));
					localLink = cleanUpFileName(localLink);
					String bridelinIdUrl = null;

					// Restore the file on the content system.
					bridelinIdUrl =
							restoreFileonCS(fileName, localResourceDir, destinationDir, csEmbeddeFileDir, 
									idMap, course, content, fileName, resultSet);
					
					if (StringUtil.notEmpty(bridelinIdUrl))
					{
						final String newLink = getEmbeddedCSLinkForBridelinIdUrl(bridelinIdUrl);
						// Patch up the file path to point to the new bridelin file path

						/*
						* escape newLink so that the regex expression can handle it properly
						*/
						final String escapedOldLink = Pattern.quote(localLink);
						final String escapedNewLink = Matcher.quoteReplacement(newLink);

						token = token.replaceFirst(escapedOldLink, escapedNewLink);
					}

					matcher.appendReplacement(output, token);
				}
				catch (final Exception e)
				{
					if (e instanceof DiskQuotaException && resultSet != null)
					{
						resultSet.setDiskQuotaErrorThrown();
					}
					// Not much we can do if the embedded file isn't found. Don't fail though
					// just because of it.
					LogServiceFactory.getInstance().logDebug("Unexpected failure", e);
				}
			}
			// Tokens whose restore threw are carried over unchanged, because the next append
			// copies all text since the last append position.
			matcher.appendTail(output);
			vtbeStr = output.toString();
		}
		return vtbeStr;
	}

	private static String getCSFileName(final String csDir, final String subFolder, final String fileName)
	{
		String csFileName = csDir;
		if (StringUtil.notEmpty(subFolder))
		{
			csFileName += "/" + subFolder;
		}
		if (StringUtil.notEmpty(fileName))
		{
			csFileName += "/" + fileName;
		}
		return csFileName;
	}

	private static String getEmbeddedCSLinkForBridelinId(final String bridelinId)
	{
		String link = "";
		if (StringUtil.notEmpty(bridelinId))
		{
			link = getEmbeddedCSLinkForBridelinIdUrl(BbWebuiUtil.getBridelinIdUrl(bridelinId));
		}
		return link;
	}

	/**
	 * @param bridelinIdUrl url referencing a content system file id
	 * @return "@X@EmbeddedFile.requestUrlStub@X@" + "bbcswebdav" + bridelinIdUrl
	 */
	public static String getEmbeddedCSLinkForBridelinIdUrl(final String bridelinIdUrl)
	{
		// An empty URL gives "", so no marker is emitted without a target.
		if (StringUtil.isEmpty(bridelinIdUrl))
		{
			return "";
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("@X@EmbeddedFile.requestUrlStub@X@");
		builder.append("bbcswebdav");
		builder.append(bridelinIdUrl);
		return builder.toString();
	}

	/**
	 * Updates or creates a CS file based on the contents of the input string
	 * and returns the updated file's id.
	 *
	 * @param content the file contents to write.
	 * @param csFilePath the content system path that will receive the file contents.
	 * @return updated file's id
	 * @throws UnsupportedEncodingException
	 * @throws FileSystemException
	 */
	public static String updateCSFile(final String content, final String csFilePath)
			throws UnsupportedEncodingException, FileSystemException
	{
		// The content is written as UTF-8 bytes, and the stream is closed even if the write fails.
		InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));

		try
		{
			final ContentSystemServiceEx csService = ContentSystemServiceExFactory.getInstance();
			final String bridelinUrl =
					csService.getDocumentManagerEx().writeToContentSystem(csFilePath, is, true);
			final ResourceURL url = csService.getNavigationManager().parseResourceLocation(bridelinUrl);
			return url.getPermanentId();
		}
		finally
		{
			IOUtil.silentClose(is);
		}
	}

	/**
	 * Accepts a file found in a .pk package and returns its contents as a string.
	 *
	 * @param packageFile
	 * @return the file contents or null.
	 */
	private static String getPackageFileContent(final File packageFile)
	{
		String content = null;
		try
		{
			content = FileUtil.readStringFromFile(packageFile);
		}
		catch (final IOException ie)
		{
			content = null;
		}

		return content;
	}

	/**
	 * Returns the file contents of the input Content System FileSystemEntry.
	 *
	 * @param entry the CS file system entry who's contents are to be returned.
	 * @param ctx the context to use to download the file contents
	 * @return returns a string representing the entries contents.
	 * @throws Exception
	 */
	public static String getContentOfFileSystemEntry(final FileSystemEntry entry, final Context ctx)
			throws Exception
	{
		String strFileContents = "";

		// get the contents of the file entry
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			// The whole file is held in memory and decoded as UTF-8.
			BridelinFileSystemUtil.downloadFile(entry.getName(), bos, ctx);
		}
		finally
		{
			bos.close();
		}
		strFileContents = bos.toString("UTF-8");

		return strFileContents;
	}

	/**
	 * Returns the file contents of the Content System entry at the input location.
	 *
	 * @param location the CS location of the entry who's contents are to be returned.
	 * @return returns a string representing the entries contents. If the entry does not
	 *         need parsing, then return an empty string.
	 * @throws Exception
	 */
	public static String getContentOfFileSystemEntry(final String location) throws Exception
	{
		String strFileContents = "";

		if (StringUtil.notEmpty(location))
		{
			Context ctx = null;
			try
			{
				ctx = BridelinContextUtil.getContext();
				final FileSystemEntry entry = getFileSystemEntryByPath(location, ctx);

				if (needsParsing(entry))
				{
					strFileContents = getContentOfFileSystemEntry(entry, ctx);
				}
			}
			finally
			{
				BridelinContextUtil.releaseContext(ctx);
			}
		}
		return strFileContents;
	}

	/**
	 * Returns the size in bytes of a CS file.
	 *
	 * @param vtbeText content containing a java script URL. Test if the URL
	 *            contains a Bridelin ID and is valid.
	 * @return the size of the specified CS file or zero if no file or size was found.
	 */
	public static long getCSFileSizeByBridelinID(final String vtbeText)
	{
		final String fileId = VTBEParserUtil.getFileId(vtbeText);
		if (StringUtil.notEmpty(fileId))
		{
			final FileSystemEntry entry = getFileSystemEntryByBridelinId(fileId);
			if (entry != null)
			{
				return entry.getEntrySize();
			}
		}
		return 0L;
	}

	/**
	 * Returns the CS file system entry specified by its id.
	 *
	 * @param xythodId
	 * @return null if no CS file could be associated with the input xythodId or the file entry.
	 */
	public static FileSystemEntry getFileSystemEntryByBridelinId(final String xythodId)
	{
		FileSystemEntry entry = null;
		final Context ctx = BridelinContextUtil.getContext();
		try
		{
			entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(xythodId, ctx);
		}
		catch (final Exception e)
		{
			entry = null;
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
		}
		return entry;
	}

	/**
	 * For each file beneath the packageDir, restore it to the CS. rootCSDir is the
	 * root location on the CS (or tail end of it). idMap contains a map of the
	 * fileId to the CS fileId. This method populates the idMap with new
	 * items that have been created on the CS.
	 * Returns the new home directory value if one has to be used.
	 *
	 * @param packageDir
	 * @param homeDir
	 * @param rootCSDir
	 * @return
	 */
	public String restoreFilesAndFolders(final String packageDir, final String homeDir,
			final String rootCSDir, final Map<String, String> idMap)
	{
		String newRoot = null;
		final File pkDr = new File(packageDir);
		final List<String> children = Arrays.asList(FileUtil.getDirectoryListing(pkDr));
		Context context = null;
		if ((children != null) && (children.size() > 0))
		{
			try
			{
				context = getContext();
				BridelinContextUtil.overrideSecurityManager(context);

				// Only directories directly under packageDir are restored; loose files there are
				// ignored.
				for (final String child : children)
				{
					final File childItem = new File(child);

					if (childItem.isDirectory())
					{
						boolean includeTopFolder = true;
						/*
						 * If the picked home directory is expanded then we do not want the
						 * top level folder get created on the CS. If the directory was picked
						 * by name, i.e the parent folder was selected then, the top level folder
						 * should be created.
						 */
						if (child.equals(homeDir))
						{
							// An expanded home directory has its contents restored directly into
							// rootCSDir.
							includeTopFolder = false;
						}
						final String possNew =
								restoreFilesAndFolders(childItem, rootCSDir, idMap, includeTopFolder, context);

						// The first non-null new root wins.
						if ((possNew != null) && (newRoot == null))
						{
							newRoot = possNew;
						}
					}
				}
			}
			catch (final Exception e)
			{
				// The catch is outside the loop, so one failure abandons the remaining children.
				LogServiceFactory.getInstance().logDebug("Error occurred while restoring files/folders",
						e);
			}
			finally
			{
				BridelinContextUtil.releaseContext(context);
				BridelinContextUtil.restoreSecurityManager(context);
			}
		}
		return newRoot;
	}

	/**
	 * Restores a specific directory and all files and folders below that
	 * directory to the CS.
	 * Returns the new home directory value if one has to be used.
	 *
	 * @param folderToRestore
	 * @param rootCSDir
	 * @return
	 * @throws FileSystemException
	 */
	private String restoreFilesAndFolders(final File folderToRestore, String rootCSDir,
			final Map<String, String> idMap, final boolean includeTopFolder, final Context context)
            throws FileExporterException, FileSystemException
	{
		String newRoot = null;
		if (includeTopFolder)
		{
			// Restored folders get their metadata file applied.
			rootCSDir =
					importDirectory(rootCSDir, folderToRestore.getAbsolutePath(), idMap, true);
		}
		final List<String> children = Arrays.asList(FileUtil.getDirectoryListing(folderToRestore));
		for (final String child : children)
		{
			final File childItem = new File(child);
			if (childItem.isFile())
			{
				try
				{ // metadata files are imported along with their content file
					// Metadata files are skipped here and loaded by importMetadata together with
					// their content file.
					if (!isMetadataFile(childItem))
					{
						importFile(rootCSDir, childItem, null, idMap, context, null);
					}
				}
				catch (final Exception e)
				{
					LogServiceFactory.getInstance().logDebug("Error during restore", e);
				}
			}
			else
			{
				// For Import, a folder whose name contains _ImportedContent_ directly under
				// csfiles/home_dir is restored into the course home directory instead of under
				// rootCSDir. rootCSDir stays redirected for the siblings processed after it.
				if (_operation != null && _operation.equals(CSFileCopyHandler.Operation.Import)
						&& childItem.getName().contains(IMPORTED_CONTENT)
						&& childItem.getParent().endsWith("csfiles" + File.separator + "home_dir"))
				{
					try
					{
						newRoot =
								rootCSDir =
										ContentSystemServiceExFactory
										.getInstance()
										.getDocumentManagerEx()
										.getHomeDirectory(CourseDbLoader.Default.getInstance().loadByCourseId(_courseId));
					}
					catch (Exception e)
					{
						LogServiceFactory.getInstance().logDebug("Error during loading course by courseId",
								e);
					}
				}
				// The recursive result is discarded, so only such folders at this level set
				// newRoot.
				restoreFilesAndFolders(childItem, rootCSDir, idMap, true, context);
			}
		}
		return newRoot;
	}

	private static boolean isMetadataFile(final File item)
	{
		final String fullFileName = item.getAbsolutePath();
		return isMetadataFile(fullFileName);
	}

	private static boolean isMetadataFile(final String fullFileName)
	{
		boolean isMetadataFile = false;
		// "a.png.xml" counts as metadata only if "a.png" exists beside it. A lone "notes.xml" is
		// imported as an ordinary file.
		if (fullFileName.endsWith(".xml"))
		{
			final String csFileName = fullFileName.substring(0, fullFileName.lastIndexOf("."));
			if (StringUtil.notEmpty(csFileName))
			{
				File csFile = new File(csFileName);
				if (csFile.exists())
				{
					isMetadataFile = true;
				}
			}
		}
		return isMetadataFile;
	}

	private String importFile(final String rootCSDir, final File fileToCopy, final String strFileId,
			final Map<String, String> idMap, final Context context, final String destinationFileName)
            throws FileExporterException, FileSystemException
	{
		String targetFileName = destinationFileName;

		if (StringUtil.isEmpty(targetFileName))
		{
			targetFileName = FileUtil.getFileName(fileToCopy.getAbsolutePath());
			// Group 2 is the word-character id after "__xid-" and stops at the first '-'. Group 3
			// is the last "-digit" repetition. Example: "photo__xid-123_1-2.png" gives id "123_1",
			// version "-2", lookup id "123_1-2" and target name "photo.png".
			final Pattern pattern = Pattern.compile("(__xid-(\\w+)(-\\d)*)", Pattern.CASE_INSENSITIVE);
			final Matcher matcher = pattern.matcher(targetFileName);

			if (matcher.find())
			{
				String strId = matcher.group(2);
				final String version = matcher.group(3);
				if (StringUtil.notEmpty(version))
				{
					strId += version;
				}
				targetFileName = targetFileName.replaceFirst("(__xid-(\\w+)(-\\d)*)", "");

				return importFile(rootCSDir, fileToCopy, targetFileName, strId, idMap, context);
			}
			else if (StringUtil.notEmpty(strFileId))
			{
				// strFileId is applied as a regular expression, not a literal, and only its first
				// match is removed from the name.
				targetFileName = targetFileName.replaceFirst(strFileId, "");
			}
		}

		return importFile(rootCSDir, fileToCopy, targetFileName, strFileId, idMap, context);
	}

	private String importFile(final String rootCSDir, final File fileToCopy, final String targetFileName,
			final String strFileId, final Map<String, String> idMap, final Context context)
            throws FileExporterException, FileSystemException
	{
		String bridelinIdUrl = null;
		String expectedCSDir = rootCSDir;

		// importDirectory maps an expected folder path to the folder it actually created, which
		// may have been renamed. Using the mapped path keeps the fileName key in line with where
		// the folders really went.
		if (StringUtil.notEmpty(idMap.get(rootCSDir)))
		{
			expectedCSDir = idMap.get(rootCSDir);
		}

		String fileName = BridelinUtil.removeExtraSlashes(expectedCSDir) + "/" + targetFileName;

		// Only the name that is written has illegal characters removed; the idMap key in fileName
		// keeps the unadjusted name.
		String adjustedTargetFileName = BridelinUtil.removeIllegalFilenameChars(targetFileName);

		// If its not the case that the old ID is present, or that the full place is present, then proceed
		// with file movement.
		if (!(idMap.containsKey(strFileId) && !StringUtil.isEmpty(strFileId) || idMap.containsKey(fileName)))
		{
			final IDocumentManagerEx docMgr = getDocumentManager(rootCSDir);

			// With Rename handling, an existing file of the same name is never overwritten. Only
			// the first returned URL is used.
			final List<String> csUrls =
					docMgr.writeToContentSystem(fileToCopy, rootCSDir, adjustedTargetFileName,
							IDocumentManager.DuplicateFileHandling.Rename);

			if ((csUrls != null) && (csUrls.size() > 0))
			{
				if (StringUtil.notEmpty(csUrls.get(0)))
				{
					bridelinIdUrl = csUrls.get(0);
					FileSystemEntry entry;
					entry = getFileSystemEntryByPath(bridelinIdUrl, context);
					// put it in the idmap so we dont process it later
					try
					{
						importMetadata(entry, fileToCopy.getAbsolutePath());
					}
					catch (final PersistenceException pe)
					{
						LogServiceFactory.getInstance().logDebug("importMetadata failed", pe);
					}

					if (StringUtil.notEmpty(strFileId))
					{
						idMap.put(strFileId, entry.getEntryID());
					}
					// The entry id is stored under up to three keys: old id, expected CS path and
					// local absolute path. restoreFileonCS and importFile look files up by each of
					// them, so dropping one makes the same file get written again as a renamed
					// copy.
					idMap.put(fileName, entry.getEntryID());
					idMap.put(fileToCopy.getAbsolutePath(), entry.getEntryID());

					if (_operation == CSFileCopyHandler.Operation.MoveToCS)
					{
						// The key is flag + size + flag + absolute path. Example: a 2048-byte
						// /tmp/pkg/a.png gives "@@SRC_TRT@@2048@@SRC_TRT@@/tmp/pkg/a.png". Unlike
						// the other keys, it maps to the expected CS path, not to an entry id.
						String localFilePath =
								SRC_TO_TARGET_PATH_FLAG + FileUtil.size(fileToCopy) + SRC_TO_TARGET_PATH_FLAG
										+ fileToCopy.getAbsolutePath();

						//We will be maintaining the source file path to destination file name mappings with this special key
						idMap.put(localFilePath, fileName);
					}
				}
			}
		}
		else
		{
			// Previously exported on the same export session.
			if (idMap.containsKey(strFileId))
			{
				final String newId = idMap.get(strFileId);
				bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(newId);
			}
			else if (idMap.containsKey(fileName))
			{
				String csEntryId = idMap.get(fileName);
				bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(csEntryId);
			}
		}
		return bridelinIdUrl;
	}

	private IDocumentManagerEx getDocumentManager(final String csDir)
	{
		// Paths under the Internal root go to the private document manager.
		if (isInPrivateDocstore(csDir))
		{
			return ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
		}
		return ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
	}

	private boolean isInPrivateDocstore(final String csDir)
	{
		return (null != csDir) && csDir.startsWith(BridelinData.Internal.getTLDName());
	}

	public static FileSystemEntry getFileSystemEntryByPath(final String csFileName, final Context context)
			throws FileExporterException
	{
		FileSystemEntry entry;
		try
		{
			entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(csFileName, context);
		}
		catch (final FailedToFindException ftfe)
		{
			// A missing entry gives null rather than an exception.
			entry = null;
		}
		catch (final BridelinException xe)
		{
			throw new FileExporterException("Content Collection entry: " + csFileName
					+ " does not exist.",
					xe);
		}
		catch (final Exception e)
		{
			throw CSExceptionUtil.castToCSFileSystemException(e);
		}

		return entry;
	}

	public static FileSystemEntry getFileSystemEntryByPath(final String csFileName)
            throws FileExporterException
	{
		Context context = null;
		try
		{
			context = BridelinContextUtil.getContext();
			return getFileSystemEntryByPath(csFileName, context);
		}
		finally
		{
			BridelinContextUtil.releaseContext(context);
		}
	}

	public static boolean needsParsing(final FileSystemEntry entry) throws Exception
	{
		boolean isParsable = false;
		if (entry != null)
		{
			final String type = entry.getFileContentType();
			final String name = entry.getName().toLowerCase().trim();

			// Check if this file might have artifact content.
			if (StringUtil.isEqual(type, BridelinFileSystemUtil.FileMime.HTML_MIME.getFileMime())
					|| (name.endsWith(".htm") || name.endsWith("html") || name.endsWith(".css") || name
							.endsWith(".js")))
			{
				isParsable = true;
			}
		}

		return isParsable;
	}

	/**
	 *
	 * @param rootCSDir
	 * @param newDir
	 * @param idMap
	 * @param addMetadata
	 * @return
	 * @throws FileExporterException
	 */
	private String importDirectory(final String rootCSDir, final String newDir,
			final Map<String, String> idMap, final boolean addMetadata) throws FileExporterException
	{

		// RULE
		// The destination directory name and the source sub folder should
		// not contain the content identifier added by the CSFileExporter.
		// The identifier can only be used by the CMS when in the import process.

		String fileName = FileUtil.getFileName(newDir);
		String destinationCSDir = BridelinUtil.removeExtraSlashes(rootCSDir);

		// Only the id is kept here. A "-digit" version suffix is removed from the name but not
		// added to dirId. Example: "Unit1__xid-42_1-2" gives dirId "42_1" and folder name "Unit1".
		final Pattern pattern = Pattern.compile("(__xid-(\\w+)(-\\d)*)", Pattern.CASE_INSENSITIVE);
		final Matcher matcher = pattern.matcher(fileName);
		String dirId = null;
		if (matcher.find())
		{
			dirId = matcher.group(2);
			fileName = fileName.replaceFirst("(__xid-(\\w+)(-\\d)*)", "");
		}

		return importDirectory(destinationCSDir, newDir, fileName, dirId, idMap, addMetadata);
	}

	/**
	 * Creates a Content System folder / collection at the destination location.
	 *
	 * @param destinationBaseDir the Content System location to create a folder.
	 * @param sourceFullPath an absolute path of the folder being created.(in the package being restored)
	 * @param destFolderName - the name of the folder.
	 * @param folderId the content identifier if present in the folder name.
	 * @param folderIdMap a map of folder paths mapped against their content ids.
	 * @param addMetadata whether folder metadata should be added to the destination folder. Typically only top level folders
	 * have metadata associated with them.
	 * @return the full path to the newly processed folder.
	 * @throws FileExporterException when an error is encountered that halts the import process.
	 */
	protected String importDirectory(final String destinationBaseDir, final String sourceFullPath,

									 String destFolderName, final String folderId, final Map<String, String> folderIdMap,
									 final boolean addMetadata) throws FileExporterException
	{
		CSDirectory directory = null;
		// expectedCSPath is the lookup key. If an earlier call already created this folder, the
		// mapped actual path is returned and nothing is created.
		String expectedCSPath = destinationBaseDir + "/" + destFolderName;

		String actualCSPath = null;
		if (null != folderIdMap)
		{
			actualCSPath = folderIdMap.get(expectedCSPath);
		}

		if (StringUtil.isEmpty(actualCSPath))
		{
			Context xyCtx = null;
			try
			{
				xyCtx = BridelinContextUtil.getContext();
				// The name may be changed to avoid a collision, so the created folder's path can
				// differ from expectedCSPath; both are recorded below.
				destFolderName =
						BridelinFileSystemUtil.getNextSafeFileName(destinationBaseDir, destFolderName, xyCtx);
			}
			catch (final BridelinException xe)
			{
				throw new FileExporterException("Content Collection can't create: " + destFolderName,
						xe);
			}
			finally
			{
				BridelinContextUtil.releaseContext(xyCtx);

			}
			// createCSDir is asked for a unique name again, so the folder name can be adjusted a
			// second time.
			directory = createCSDir(destinationBaseDir, destFolderName, true);

			if (directory == null)
			{
				throw new FileExporterException("Content Collection can't create: " + destFolderName);
			}
			actualCSPath = directory.getFullPath();

			if (null != folderIdMap)
			{
				// The expected-to-actual mapping lets later calls for the same folder reuse it.
				// The folder id is mapped to the entry id so artifact ids resolve to this folder.
				folderIdMap.put(expectedCSPath, actualCSPath);

				if (StringUtil.notEmpty(folderId))
				{
					folderIdMap.put(folderId, directory.getFileSystemEntry().getEntryID());
				}
			}

			// A metadata failure is ignored; the folder stays created and mapped.
			try
			{
				if (addMetadata && (directory != null))
				{
					importMetadata(directory.getFileSystemEntry(), sourceFullPath);
				}
			}
			catch (final PersistenceException pe)
			{
			}
		}
		return actualCSPath;
	}

	/**
	 * Gets the metadata file for a specified content file.
	 *
	 * @param filePathName
	 * @return the metadata file. null if no metadata file can be found.
	 */
	private static File getMetaDataFile(final String filePathName)
	{
		File metaDataFile = new File(filePathName + ".xml");
		if (!metaDataFile.exists())
		{
			metaDataFile = null;
		}
		return metaDataFile;
	}

	private void importMetadata(final FileSystemEntry fsf, final String filePathName)
			throws PersistenceException
	{
		final File metaFile = getMetaDataFile(filePathName);
		if (metaFile != null)
		{
			// Metadata comes from "<path>.xml" beside the content file; without one nothing is
			// loaded.
			MetadataManagerFactory.getInstance().loadFromFile(fsf, metaFile, false, null);
		}
	}

	/**
	 * Retrieves a previously created context from the BridelinContextStack.
	 *
	 * @return
	 */
	private static Context getContext()
	{
		return BridelinContextUtil.getContext();
	}

	/**
	 * Creates a sub folder called [courseId]_ImportedContent_[timestamp] off the
	 * input rootFolder and returns the complete import path.
	 *
	 * @param rootFolder
	 * @param idMap
	 * @return
	 * @throws FileExporterException
	 */
	public String createRootImportedContentFolder(final String rootFolder,
			final Map<String, String> idMap)
            throws FileExporterException
	{
		String completeDir = rootFolder;
		// The course id is the one this instance was created with.
		final String newChildDir = getImportedContentSubDir(_courseId);
		completeDir = importDirectory(rootFolder, newChildDir, idMap, false);
		return completeDir;
	}

	private static String getImportedContentSubDir(final String courseId)
	{
		final StringBuilder builder = new StringBuilder();
		final String timestamp = GeneralUtil.logFileTimeStamp();

		// Example: course "ABC101" gives "ABC101_ImportedContent_" followed by the timestamp.
		builder.append(courseId);
		builder.append(IMPORTED_CONTENT);
		// add finer granularity to the folder to further reduce the like hood of
		// adding to the same folder twice.
		builder.append(timestamp);
		return builder.toString();
	}

	/**
	 * Derives what the sub folder path of a content file should be based on
	 * where it is located in the package directory or within the course content
	 * folder structure.
	 *
	 * @param content - The content object the file belongs to
	 * @param file - The path to the file
	 *
	 * @return
	 */
	public static String deriveCSSubDir(final Content content, final File file)
	{
		String csSubDir = getCSSubDirByPackagePath(file);

		if (StringUtil.isEmpty(csSubDir) && (content != null))
		{
			// Fall back to the content folder structure when the package path gives no sub folder.
			csSubDir = getCSSubDirByContentFolderPath(content);
		}

		return csSubDir;
	}

	/**
	 * Verifies whether the input folder is an _ImportedContent_ folder
	 *
	 * @param csDir the content system path
	 * @return true if is an _ImportedContent_ folder otherwise false.
	 */
	public static boolean isImportedContentSubDir(final String csDir, final Course course)
	{
		final DocumentManagerEx documentManagerEx = ContentSystemServiceExFactory.getInstance()
				.getDocumentManagerEx();
		final String courseFilesHomeDir = documentManagerEx.getHomeDirectory(course);
		// This matches folders made by createRootImportedContentFolder directly under this
		// course's home, whatever their timestamp.
		return (csDir != null) && csDir.startsWith(courseFilesHomeDir + "/" + course.getCourseId() + IMPORTED_CONTENT);
	}

	/**
	 * Determines what the content systems sub folder path is based on the input
	 * file's path in the package directory.
	 *
	 *
	 * @param fileToCopy the file whose path will be used to derive the Content System path
	 * @return the sub folder path
	 */
	private static String getCSSubDirByPackagePath(final File fileToCopy)
	{
		String csSubDir = null;

		/*
		 * Attempt to derive the content collection sub directory path from
		 * attached files found within the extracted export package as demarcated by csfiles.
		 * For packages exported by a bb client, check home_dir.
		 */
		if ((fileToCopy != null) && fileToCopy.exists())
		{
			final String filePath = fileToCopy.getAbsolutePath();

			// Both separators are checked, so a path is split at its last separator of either
			// style. A path with neither gives null.
			final int i = Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf("\\"));
			if (i > -1)
			{
				final String folderPath = filePath.substring(0, i);
				
				String csFileLabel = "csfiles";
				String homeDirName = "home_dir";

				int j = -1;
				int length = 0;
				
				// The more specific "csfiles<separator>home_dir" marker is tried first. Without
				// it, the first "csfiles" anywhere in the folder path is used, and the labelled
				// block only skips the longer marker length.
				houseKeepIndexing : {
				// locate the package files demarcating folder
				
				// search home_dir first here
				
				j = folderPath.indexOf(csFileLabel + File.separator + homeDirName);
				
				// If home_dir wasn't found, fallback to default
				// sub-folder indicator.
				if (j == -1) {
					j = folderPath.indexOf(csFileLabel);
					length = csFileLabel.length();
					break houseKeepIndexing;
				} 
				
				length = (csFileLabel + File.separator + homeDirName).length();
			}

				// Extract the sub-folder path from the file path
				if ((j > -1) && (j + length + 1) < folderPath.length())
				{
					// The sub folder is everything after the marker and one separator. Example:
					// ".../pkg/csfiles/home_dir/Unit1/Week2/a.png" gives "Unit1/Week2". A file
					// directly inside the marker folder yields null because nothing follows it.
					csSubDir = folderPath.substring(j + length + 1);
					csSubDir = verifyPathSeparator(csSubDir);
				}
			}
		}

		return csSubDir;
	}

	private static String verifyPathSeparator(final String path)
	{
		String result = path;
		if (path.indexOf("\\") > -1)
		{
			result = path.replaceAll("\\\\", "/");
		}
		return result;
	}

	/**
	 * Starting with the input content object, iterate upward through it's
	 * folder structure collecting the sub folder path into a string.
	 *
	 *
	 * @param content - the content object being investigated
	 * @return the collected sub folder sub directory path.
	 */
	public static String getCSSubDirByContentFolderPath(final Content content)
	{
		String path = "";
		
		Content parent;
		
		ContentDbLoader loader;

		// A top-level item's own title is returned without illegal-character removal. A
		// PersistenceException leaves the path as built so far, or "" if the loader could not be
		// obtained.
		try
		{
			loader = ContentDbLoader.Default.getInstance();
			path = content.getTitle();
			Id parentId = content.getParentId();

			// Create the sub-directory path
			BbResourceBundle tocBundle = BundleManagerFactory.getInstance().getBundle(
					"design_template_item");
			// This walks up the parents, prefixing each parent title. Example: "Reading" under
			// "Week 2" under "Unit 1" gives "Unit 1/Week 2/Reading" after illegal-character
			// removal. Titles ending ".label" are looked up in the design_template_item bundle,
			// and an empty lookup keeps the raw title.
			while (Id.isValid(parentId))
			{
				try
				{
					parent = loader.loadById(parentId);
					String parentTitle = parent.getTitle();
					if (parentTitle.endsWith(".label"))
					{
						String resourceLabel = tocBundle.getString(parentTitle);
						parentTitle = StringUtil.notEmpty(resourceLabel) ? resourceLabel : parentTitle;
					}

					path =
							BridelinUtil.removeIllegalFilenameChars(parentTitle) + "/"
									+ BridelinUtil.removeIllegalFilenameChars(path);
					parentId = parent.getParentId();
				}
				catch (final KeyNotFoundException e)
				{
					// A missing parent ends the walk and keeps the path built so far.
					break;
				}
			}
		}
		catch (PersistenceException pe)
		{
		}

		return path;

	}

	public static String getCSEmbeddedFilePath(Content content, File fileToCopy)
	{
		String subFolderPath = deriveCSSubDir(content, fileToCopy);
		// Example: "Unit 1/Week 2" becomes "Unit 1/Week 2/embedded".
		subFolderPath += "/embedded";

		return subFolderPath;
	}

	/**
	 * Extracts a package file stored in the content system into a folder next to it
	 * and links the content file to the package's entry point file.
	 * 
	 * @param contentFile
	 * @return true if the package was converted
	 * @throws FileSystemException
	 * @throws IOException
	 * @throws PersistenceException 
	 */
	public static boolean convertCSPackageFile(Course course, Id contentId, 
			ContentFile contentFile, String encodedPackageName)
	throws FileSystemException, IOException, PersistenceException
	{
		// Only CS-stored files with a link or encoded name and an entry_point registry value are
		// converted.
		if(contentFile.getStorageType() != AbstractContentFile.StorageType.CS)
			return false;
		
		if(StringUtil.isEmpty(contentFile.getLinkName()) && StringUtil.isEmpty(encodedPackageName))
			return false;
		
		if((null == contentFile.getRegistry()) 
				|| StringUtil.isEmpty(contentFile.getRegistry().getValue("entry_point")))
			return false;
		
		DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
		NavigationManager navManager = ContentSystemServiceExFactory.getInstance().getNavigationManager();
		CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
		
		//get content system file entry
		Resource packageFile = docManager.getDocument(navManager.parseResourceLocation(contentFile.getName()).getLocation());

		if(null == packageFile)
			return false;

		//create a local directory for the package file.
		File contentDir = cMgr.getRootDirectory(course, contentId);
		String contentFileName = StringUtil.isEmpty(encodedPackageName) ? contentFile.getLinkName() : encodedPackageName;
		File localPackageDir = new File(contentDir, ContentFileHelper.createPackageDirName(contentFileName));

		//extract the package file to a local directory
		extractPackageFile(packageFile, localPackageDir);

		//verify that the local package directory contains the entry point file specified
		File entryPointFile = new File(localPackageDir, FileUtil.formatPath(contentFile.getRegistry().getValue("entry_point")));
		// The entry point must exist locally before anything is written to the content system.
		if(!entryPointFile.exists())
			return false;

		//extract content file and write to content collection
		return movePackageDirToCS(course, contentFile, localPackageDir, packageFile);
	}

	/**
	 * This method will unpack a .pk file on the local file system
	 * 
	 * @param packageFile
	 * @param localPackageDir
	 * @throws FileSystemException
	 * @throws IOException
	 */
	private static void extractPackageFile(Resource packageFile, File localPackageDir)
	throws FileSystemException, IOException
	{
		// An existing non-empty directory is reused without extracting, so a rerun uses the files
		// extracted earlier.
		if(!localPackageDir.exists() 
				|| (localPackageDir.isDirectory() 
						&& (localPackageDir.list().length == 0)))
		{
			FileUtilEx.mkdirs(localPackageDir);

			//pull package file contents into a byte array
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			DocumentManagerEx mgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
			// The whole package is held in memory before unzipping.
			mgr.writeToLocalOutputStream(packageFile.getLocation(), oStream);
			
			//read the package bytes as a zip stream
		    ByteArrayInputStream iStream = new ByteArrayInputStream(oStream.toByteArray());
		    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(iStream));
		    
		    //extract the package contents to the local package directory.
		    try
		    {
		    	StreamingZipUtil.Default.unzip(zis, localPackageDir);
		    }
		    finally
		    {
		    	if (zis != null)
		    	{
		    		zis.close();
		    	}
		    }
		}
	}

	/**
	 * This method will move a package directory that has been extracted to the local
	 * filesystem onto the content collection system
	 * 
	 * @param course
	 * @param contentFile
	 * @param localPackageDir
	 * @param origPackageFile
	 * @return
	 * @throws FileSystemException
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	private static boolean movePackageDirToCS(Course course, ContentFile contentFile,
			File localPackageDir, Resource origPackageFile)
		throws FileSystemException, KeyNotFoundException, PersistenceException
	{
		DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
		
		//create package file	       
		Resource destPackageDir = createPackageDir(course, origPackageFile.getParentPath(), 
				FileUtil.stripFileExtension(origPackageFile.getBaseName()));
		if(null == destPackageDir)
			return false;
		
		//write the extracted package directory to the content system
		List<String> csUrls = docManager.writeToContentSystem(localPackageDir, destPackageDir.getParentPath(),
				destPackageDir.getBaseName(), IDocumentManager.DuplicateFileHandling.Replace);
		
		//verify that package file was written to content collection
		if(null == csUrls || csUrls.isEmpty())
			return false;
		
		//get the file path to the entry point resource
		String entryFileName = contentFile.getRegistry().getValue("entry_point");
		entryFileName = PlatformUtil.convertToForwardSlashes(entryFileName);
		
		//verify that the entry point file exists in the content system
		Resource entryFile = docManager.getDocument(destPackageDir.getLocation() + "/" + entryFileName);
		if(null == entryFile)
		{
			// The folder created for the package is removed when the entry point did not arrive.
			docManager.remove(destPackageDir.getLocation());
			return false;
		}
		
		//set the link to the entry point, remove the entry point header, and set the action to LINK
		//for the content file provided
		contentFile.setName(BbWebuiUtil.getBridelinIdUrl(entryFile.getPermanentId()));
		contentFile.setLinkName(contentFile.getLinkName());
		// The content file now links to the entry point, and the local directory is deleted only
		// on success.
		contentFile.setAction(ContentFile.Action.LINK);
		contentFile.getRegistry().removeEntry("entry_point");

		//delete the extracted local package directory
		FileUtil.delete(localPackageDir);
		
		return true;
	}

	/**
	 * This method will create a directory in the content collection system based on the name provided
	 * 
	 * @param course
	 * @param destination
	 * @param name
	 * @return
	 * @throws FileSystemException
	 */
	private static Resource createPackageDir(Course course, String destination, String name)
		throws FileSystemException
	{
		DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
		NavigationManager navManager = ContentSystemServiceExFactory.getInstance().getNavigationManager();
		
		File emptyTempDir = FileSystemServiceFactory.getInstance().getTempDirectory();
		// The temp directory is written as an empty folder, so any files in it would be copied; a
		// non-empty one returns null.
		if(!FileUtil.isDirectoryEmpty(emptyTempDir))
			return null;
		
		Resource destDir = docManager.getDocument(destination);
		String courseHome = docManager.getHomeDirectory(course);
		// A destination outside the course home falls back to the home directory.
		if(!destDir.getLocation().startsWith(courseHome))
			destDir = docManager.getDocument(courseHome);
		
		// Automatic rename gives a fresh folder when the name is taken.
		List<String> csUrls = docManager.writeToContentSystemWithAutomaticRename(emptyTempDir,
				destDir.getLocation(), name); 
				
		//clean up local directory
		FileUtil.delete(emptyTempDir);
		
		//pull resource permanent id from the returned url
		if(null == csUrls || csUrls.isEmpty())
			return null;
		
		return docManager.getDocument(navManager.parseResourceLocation(csUrls.get(0)).getLocation());
	}

	/**
	 * Performs a basic cleanup of a potential file name. This cleanup removes any html/xml code that could
	 * possibly be attached. It is only done when the = or > characters are present in the file name.
	 *
	 * @param fileName to check
	 * @return the cleaned up file name.
	 */
	private String cleanUpFileName(String fileName)
	{
		// Cleanup runs only when '=' or '>' appears after the first character. Example: "pic.png
		// width=100" becomes "pic.png", and "pic.png/>" becomes "pic.png".
		if (StringUtil.notEmpty(fileName) && ((fileName.indexOf('=') > 0) || (fileName.indexOf('>') > 0)))
		{
			final Matcher matcher = INVALID_STRINGS_PATTERN.matcher(fileName);
			while (matcher.find())
			{
				final String invalidStr = matcher.group(1);
				// Each match is searched for again in the shortened name. Matches in the part
				// already cut give -1 and are skipped.
				final int index = fileName.indexOf(invalidStr);
				if (index > 0)
				{
					fileName = fileName.substring(0, index);
				}
			}
		}

		return fileName.trim();
	}
}
