/*
 * Applies CMS folder permission changes to the home directories of one or more courses. Either
 * constructor builds the list of PermissionParameters that run() needs: from one course id, from
 * every course under a data source batch uid, or from a pipe-delimited feed file. run() then loads
 * each course and passes it to updatePermissionOnCourseHomeFolder, which calls updateACL.
 * updateACL resolves the role to a group principal and edits that principal's access control entry
 * inside a storage context, committing on success and rolling back otherwise. Course roles are
 * cached in a static list shared by all callers.
 */
package blackboard.cms.commandline;

import blackboard.cms.apis.AccessControlException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.db.logging.Logger;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.course.CourseChecker;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.util.BbSystemWrapper;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * modifies CMS permissions on a given course
 * 
 */
public class CoursePermissionUpdateTool extends ContentAreaPopulationTool implements CommandLineTool {

	/**
	 * Accepted values for the operation argument, compared case-insensitively by
	 * getPermissionAction.
	 */
	public static final String OPERATION_ADD = "add";
	public static final String OPERATION_REMOVE = "remove";
	public static final String OPERATION_RESET = "reset";
	/**
	 * Feed-file token that turns on recursion, compared case-insensitively; main() compares its
	 * own -e value to "y" with exact case.
	 */
	public static final String RECURSIVE_CHANGE = "y";
	
	public enum PermissionAction {
		/**
		 * add permissions
		 */
		ADD,
		/**
		 * remove permissions
		 */
		REMOVE,
		/**
		 * reset permissions
		 */
		RESET
	}

	/**
	 * Result of isLineReserved; Header and Footer lines in a feed file are skipped and only
	 * Content lines are parsed.
	 */
	private enum LineType {
		Header, Footer, Content

	}

	/**
	 * Filled from the database on the first getCourseOrgRole call while it is empty, then reused
	 * for every later lookup.
	 */
	private static List<CourseRole> _roleList = new ArrayList<CourseRole>();

	/**
	 * Stays null if the feed file or the data source lookup fails, which makes run() return 1.
	 */
	private List<PermissionParameters> _ppList = null;

	/**
	 * Constructor
	 * @param feedFile
	 */
	public CoursePermissionUpdateTool(File feedFile) {
		// A feed file that cannot be read, or a line that throws anything other than
		// KeyNotFoundException, leaves the list null.
		_ppList = CoursePermissionUpdateTool.getParametersFromFeedFile(feedFile);
	}

	/**
	 * @param courseIdOrDataSourceUid
	 * @param isCourseId
	 * @param role
	 * @param permission
	 * @param operation
	 * @param isRecurse
	 */
	public CoursePermissionUpdateTool(String courseIdOrDataSourceUid, boolean isCourseId, String role, String permission, String operation, boolean isRecurse) {
		// With isCourseId true the value is taken as a course id without checking that the course
		// exists; an unknown id only fails later, inside run().
		if (isCourseId) {
			_ppList = new ArrayList<PermissionParameters>();
			_ppList.add(new PermissionParameters(courseIdOrDataSourceUid, role, permission, operation, isRecurse));
		} else {
			// Expands to one entry per course in the batch; the result is null on lookup failure
			// and empty when the batch has no courses.
			_ppList = CoursePermissionUpdateTool.getCourseIdsByDataSourceBatchUid(courseIdOrDataSourceUid, role, permission, operation, isRecurse);
		}

	}

	/* (non-Javadoc)
	 * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
	 */
	public int run(Logger logger) throws Exception {
		// Checked before anything else, so nothing is changed while the course content area is
		// unavailable.
		if (!ContentSystemSettings.Area.Course.isAvailable()) {
			printContentAreaAvailabilityErrorMsg(logger, ContentAreaPopulationTool.COURSES_CONTENT_AREA, "course");
			return 1;
		}

		if ((null == _ppList) || _ppList.isEmpty()) {
			logger.error("Failed to build a valid list of parameters");
			return 1;
		}

		String strCourseId;
		String strRoles;
		String strPermission;
		String strOperation;
		boolean isRecurse;

		// A failing course is logged and skipped, so the loop always reaches the end and run()
		// returns 0 even if every course fails.
		for (PermissionParameters pps : _ppList) {
			strCourseId = pps.getCourseId();
			strRoles = pps.getRole();
			strPermission = pps.getPermission();
			strOperation = pps.getOperation();
			isRecurse = pps.isRecurse();

			try {
				Course course = CourseDbLoader.Default.getInstance().loadByCourseId(strCourseId);
				updatePermissionOnCourseHomeFolder(course, strRoles, strPermission, strOperation, isRecurse);
			} catch (Exception ex) {
				logger.error("( " + strCourseId + " ): " + ex.getMessage());
				logger.error(ex);
			}
		}

		return 0;
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		String strCourseId = null;
		String strDataSourceBUid = null;
		String strFileName = null;
		String strRoles = null;
		String strPermissions = null;
		String strOperation = null;
		String strRecurse = null;

		// Options: -c course id, -d data source batch uid, -f feed file, -r role, -p permission
		// letters, -o operation, -e recurse flag; unknown options are ignored silently.
		final Getopt opt = new Getopt("Course Permission Update", args, "c:d:f:r:p:o:e:");
		opt.setOpterr(false);

		int c = -1;
		while ((c = opt.getopt()) != -1) {
			switch (c) {
				case 'c':
					strCourseId = opt.getOptarg();
					break;
				case 'd':
					strDataSourceBUid = opt.getOptarg();
					break;
				case 'f':
					strFileName = opt.getOptarg();
					break;
				case 'r':
					strRoles = opt.getOptarg();
					break;
				case 'p':
					strPermissions = opt.getOptarg();
					break;
				case 'o':
					strOperation = opt.getOptarg();
					break;
				case 'e':
					strRecurse = opt.getOptarg();
					break;
			}
		}

		if (StringUtil.isEmpty(strCourseId) && StringUtil.isEmpty(strDataSourceBUid) && StringUtil.isEmpty(strFileName)) {
			BbSystemWrapper.println("You must provide one of the parameters to update course: courseId, dataSourceBUid, fileName.");
			System.exit(1);
		}

		// Exits only when role, permission and operation are all empty and a course id or data
		// source was given; a feed file supplies these per line, so it needs none of them.
		if (StringUtil.isEmpty(strRoles) && StringUtil.isEmpty(strPermissions) && StringUtil.isEmpty(strOperation)) {
			if(StringUtil.notEmpty(strCourseId) || StringUtil.notEmpty(strDataSourceBUid)) {
				BbSystemWrapper.println("You must provide parameters with roles, permissions and operation.");
				System.exit(1);
			}
		}

		// Only a lowercase "y" enables recursion here, for example "-e Y" leaves it off.
		final boolean isRecurse = "y".equals(strRecurse);

		CoursePermissionUpdateTool dct = null;
		// When several sources are given, the feed file wins, then the course id, then the data
		// source uid.
		if (StringUtil.notEmpty(strFileName)) {
			final File feedFile = new File(strFileName);
			if (!FileUtil.exists(feedFile)) {
				BbSystemWrapper.println("Could not find file. Please provide whole path and file name.");
				System.exit(1);
			} else {
				dct = new CoursePermissionUpdateTool(new File(strFileName));
			}
		} else if (StringUtil.notEmpty(strCourseId)) {
			dct = new CoursePermissionUpdateTool(strCourseId, true, strRoles, strPermissions, strOperation, isRecurse);
		} else if (StringUtil.notEmpty(strDataSourceBUid)) {
			dct = new CoursePermissionUpdateTool(strDataSourceBUid, false, strRoles, strPermissions, strOperation, isRecurse);
		}

		CommandLine.runCommandLineTool(dct);
	}

	/**
	 * @param course
	 * @param role
	 * @param permission
	 * @param operation
	 * @param isRecurse
	 * @throws Exception 
	 */
	public static void updatePermissionOnCourseHomeFolder(Course course, String role, String permission, String operation, boolean isRecurse) throws Exception {
		// System courses are skipped without any message or error.
		CourseChecker checker = CourseChecker.getInstance(course);
		if (!checker.isSystemCourse()) {
			String homeDir = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(course);

			updateACL(homeDir, course.getCourseId(), role, permission, operation, isRecurse);
		}

	}

	/**
	 * Each content line must be courseId|role|permission|operation|recurse; for example
	 * "CS101|Student|rw|add|y" yields CS101, Student, rw, add and recurse true.
	 */
	private static List<PermissionParameters> getParametersFromFeedFile(File feedFile) {
		Reader dataFileReader = null;
		String tmpLine = null;
		List<PermissionParameters> listPp = new ArrayList<PermissionParameters>();

		final BundleManager bMgr = BundleManagerFactory.getInstance();
		final BbResourceBundle resBundle = bMgr.getBundle("snapshot");
		LineNumberReader src = null;

		try {
			dataFileReader = FileUtil.getPreparedFileReader(feedFile);
			src = new LineNumberReader(dataFileReader);

			/* read line, separate by | except when in header or footer in file */
			while ((tmpLine = src.readLine()) != null) {
				tmpLine = tmpLine.trim();
				if (tmpLine.length() == 0) {
					continue;
				}

				switch (isLineReserved(tmpLine)) {
					case Header:
						/* ignore */
						break;
					case Footer:
						/* ignore */
						break;
					case Content:
						/* parse string, determine if legit */
						String strCourseId = null;
						try {

							// StringTokenizer skips empty fields, so a line such as
							// "CS101||rw|add|y" gives four tokens and is dropped as invalid.
							final StringTokenizer tkn = new StringTokenizer(tmpLine, "|");

							if (tkn.countTokens() != 5) {
								LogServiceFactory.getInstance().logInfo("Invalid parameters for provided course permissions.");
								continue;
							}

							// courseId
							strCourseId = (String) tkn.nextElement();
							// Loaded only to check that the course exists; a KeyNotFoundException
							// is caught below and drops just this line.
							final Course aCourse = CourseDbLoader.Default.getInstance().loadByCourseId(strCourseId);

							// role
							final String role = (String) tkn.nextElement();

							// permission
							final String permission = (String) tkn.nextElement();

							// operation
							final String operation = (String) tkn.nextElement();

							// isRecurse
							final boolean isRecurse = RECURSIVE_CHANGE.equalsIgnoreCase((String) tkn.nextElement());

							// The course id comes from the loaded Course rather than from the raw
							// token.
							final PermissionParameters pp = new PermissionParameters(aCourse.getCourseId(), role, permission, operation, isRecurse);

							listPp.add(pp);
						} catch (final KeyNotFoundException exc) {
							LogServiceFactory.getInstance().logInfo(strCourseId + " does not exist.");
						}
						break;
					default:
						break;
				}
			}
		} catch (final FileNotFoundException exc) {
			LogServiceFactory.getInstance().logError(resBundle.getString("stream.msg.io"), exc);
			return null;
		} catch (final IOException exc) {
			LogServiceFactory.getInstance().logError(resBundle.getString("stream.err.io"), exc);
			return null;
		} catch (final Exception exc) {
			// Any other exception discards the lines already parsed, and the whole method returns
			// null.
			LogServiceFactory.getInstance().logError("Exception occured.", exc);
			return null;
		} finally {
			// Both readers are closed; close() accepts null, which covers a failure before either
			// reader was made.
			close(dataFileReader);
			dataFileReader = null;

			close(src);
			src = null;
		}

		return listPp;

	}

	private static List<PermissionParameters> getCourseIdsByDataSourceBatchUid(String strDataSource, String strRoles, String strPermissions, String strOperation,
			boolean isRecurse) {

		try {
			final List<PermissionParameters> ppList = new ArrayList<PermissionParameters>();
			final List<Course> courses = CourseDbLoader.Default.getInstance().loadByDataSourceBatchUid(strDataSource);
			for (Course crsInt : courses) {
				PermissionParameters pps = new PermissionParameters(crsInt.getCourseId(), strRoles, strPermissions, strOperation, isRecurse);
				ppList.add(pps);
			}
			return ppList;
		} catch (final KeyNotFoundException exc) {
			LogServiceFactory.getInstance().logInfo(strDataSource + " does not exist.");
		} catch (final Exception exc) {
			LogServiceFactory.getInstance().logError("Exception occurred.", exc);
		}

		return null;
	}

	/**
	 * This method will close the passed in reader
	 * 
	 * @param reader
	 */
	protected static void close(Reader reader) {
		if (reader == null) {
			return;
		}

		try {
			reader.close();
		} catch (final IOException io) {
			final BundleManager bMgr = BundleManagerFactory.getInstance();
			final BbResourceBundle resBundle = bMgr.getBundle("snapshot");
			LogServiceFactory.getInstance().logWarning(resBundle.getString("stream.err.io"), io);
		}
	}

	/**
	 * Matches the marker anywhere in the line, so any line containing "***FileHeader" or
	 * "***FileFooter" is skipped.
	 */
	private static LineType isLineReserved(String val) {
		if (val.contains("***FileHeader")) {
			return LineType.Header;
		}
		if (val.contains("***FileFooter")) {
			return LineType.Footer;
		}
		return LineType.Content;
	}

	@SuppressWarnings("boxing")
	private static void updateACL(String strPath, String strCourseId, String strRole, String strPermission, String strOperation, boolean isRecurse)
			throws Exception {
		// Validation runs in a fixed order: empty arguments, then path existence, then role
		// lookup; each failure throws before any context is opened for the change.
		if (StringUtil.isEmpty(strPath) || StringUtil.isEmpty(strCourseId)) {
			throw new Exception("path or courseid is empty");
		}

		// doesPathExist uses its own context and releases it, separate from the one that makes the
		// change below.
		if (!doesPathExist(strPath)) {
			final BundleManager bMgr = BundleManagerFactory.getInstance();
			final BbResourceBundle resBundle = bMgr.getBundle("snapshot");
			final String message = resBundle.getString("permissions.update.failed.home.dir.invalid", new String[] { strPath });
			LogServiceFactory.getInstance().logError(message);
			throw new Exception(message);
		}

		CourseRole role = null;
		String principal = null;
		role = CoursePermissionUpdateTool.getCourseOrgRole(strRole);

		if (role != null) {
			// The group principal combines the course id with the membership role mapped from the
			// CourseRole identifier; only this principal's entry is changed.
			principal = BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(strCourseId, CourseMembership.Role.fromIdentifier(role.getIdentifier()));
			Context ctx = null;
			boolean commitSucceeded = false;
			try {
				ctx = BridelinContextUtil.getContext();

				// The overridden security manager is restored in the finally block, whether or not
				// the update succeeds.
				BridelinContextUtil.overrideSecurityManager(ctx);
				
				FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(strPath, ctx);

				if (!(fse instanceof FileSystemDirectory)) {
					throw new AccessControlException(AccessControlException.ENTRY_IS_NOT_DIRECTORY, "The entry " + strPath + " is not a directory.");
				}

				Boolean bRead = null;
				Boolean bWrite = null;
				Boolean bRemove = null;
				Boolean bManage = null;
				String flag = null;

				// An unrecognised operation throws here, after the context is open, so the finally
				// block rolls it back.
				switch (CoursePermissionUpdateTool.getPermissionAction(strOperation)) {
					case RESET:
						// Reset removes the principal's entry on the directory and, when
						// recursive, on the directory's descendants as well.
						if (isRecurse) {
							((FileSystemDirectory) fse).deleteAccessControlEntryRecursive(principal);
						} else {
							fse.deleteAccessControlEntry(principal);
						}
						break;
					case ADD:
						// Each letter is upper-cased, so "rw" and "RW" behave the same; letters
						// other than R, W, D and M are ignored. For "rw", read and write become
						// true while remove and manage stay null.
						for (int i = 0; i < strPermission.length(); i++) {
							flag = strPermission.substring(i, i + 1).toUpperCase();
							if (flag.equals("R")) {
								bRead = true;
							}
							if (flag.equals("W")) {
								bWrite = true;
							}
							if (flag.equals("D")) {
								bRemove = true;
							}
							if (flag.equals("M")) {
								bManage = true;
							}
						}
						AccessControlEntry ace = fse.getAccessControlEntry(principal);
						DirectoryAccessControlEntry dace = (DirectoryAccessControlEntry) ace;
						// The same four values are passed for both groups of flags in the setter.
						dace.setAccessControlEntry(isRecurse, bRead, bWrite, bRemove, bManage, bRead, bWrite, bRemove, bManage);
						break;
					case REMOVE:
						// Same letter scan as ADD, but each named permission is set to false; for
						// "d" only bRemove is false and the other three stay null.
						for (int i = 0; i < strPermission.length(); i++) {
							flag = strPermission.substring(i, i + 1).toUpperCase();
							if (flag.equals("R")) {
								bRead = false;
							}
							if (flag.equals("W")) {
								bWrite = false;
							}
							if (flag.equals("D")) {
								bRemove = false;
							}
							if (flag.equals("M")) {
								bManage = false;
							}
						}
						ace = fse.getAccessControlEntry(principal);
						dace = (DirectoryAccessControlEntry) ace;
						dace.setAccessControlEntry(isRecurse, bRead, bWrite, bRemove, bManage, bRead, bWrite, bRemove, bManage);
						break;
					default:
						break;
				}

				// commitSucceeded is set only after the commit returns, so an exception from the
				// commit still triggers the rollback below.
				ctx.commitContext();
				commitSucceeded = true;

				LogServiceFactory.getInstance().logDebug("Permissions updated on course home directory: " + strPath + " of course with course id: " + strCourseId);

			} catch (Exception exc) {
				LogServiceFactory.getInstance()
						.logDebug("failed updating permissions for principal: " + principal + " for course: " + strCourseId + " on directory: " + strPath, exc);
				throw exc;
			} finally {
				if (!commitSucceeded) {
					BridelinContextUtil.rollbackContext(ctx);
				}
				BridelinContextUtil.restoreSecurityManager(ctx);
			}
		} else {
			throw new Exception("Failed to find role for '" + strRole + "'");
		}

	}

	/**
	 * Any exception from the lookup counts as the path not existing; the context is always
	 * released.
	 */
	private static boolean doesPathExist(String path) {
		Context ctx = null;
		try {
			ctx = BridelinContextUtil.getContext();
			BridelinFileSystemUtil.findFileSystemEntryByRequest(path, ctx);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			BridelinContextUtil.releaseContext(ctx);
		}
	}

	/**
	 * Case-insensitive, so "ADD", "Add" and "add" all map to ADD.
	 */
	private static PermissionAction getPermissionAction(String operation) throws Exception {
		if (OPERATION_ADD.equalsIgnoreCase(operation)) {
			return PermissionAction.ADD;
		}

		if (OPERATION_REMOVE.equalsIgnoreCase(operation)) {
			return PermissionAction.REMOVE;
		}

		if (OPERATION_RESET.equalsIgnoreCase(operation)) {
			return PermissionAction.RESET;
		}

		throw new Exception("Invalid operation specified");
	}

	/**
	 * @param strRole
	 * @return CourseRole based on role string representing role
	 */
	public static CourseRole getCourseOrgRole(String strRole) {
		CourseRole courseRole = null;
		String roleName = null;
		try {
			CourseRole role;
			// The list is loaded only while empty; once filled it is never reloaded for the life
			// of the class.
			synchronized (_roleList) {
				if (_roleList.isEmpty()) {
					_roleList = ((CourseRoleDbLoader) CourseRoleDbLoader.Default.getInstance()).loadAll();
				}
			}
			for (final Iterator roleIterator = _roleList.iterator(); roleIterator.hasNext();) {
				role = (CourseRole) roleIterator.next();
				roleName = role.getCourseName();
				if (strRole.equalsIgnoreCase(roleName)) {
					courseRole = role;
					break;
				}
				roleName = role.getOrgName();
				if (strRole.equalsIgnoreCase(roleName)) {
					courseRole = role;
					break;
				}
				if (strRole.equalsIgnoreCase(role.getIdentifier())) {
					courseRole = role;
					break;
				}
			}

		} catch (final Exception e) {
			courseRole = null;
		}
		return courseRole;
	}
}
