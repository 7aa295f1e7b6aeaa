package blackboard.cms.bridelin.impl;

import blackboard.cms.apis.DirectoryCreationException;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.recyclebin.RecycleBinManager;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ReflectionUtil;
import blackboard.util.StringUtil;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.installer.util.InstallerUtil;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.lang.reflect.Field;

/**
 * Static helpers that map usernames to home directory paths under the users root and find, create,
 * validate or rename those directories, each under an elevated security context.
 */
public class BridelinUserDir
{
    private static final char ESCAPE_CHAR = '=';

    /**
     * Find the user home directory name for the specified user.
     *
     * @param user User
     * @return String The user home directory name.
     */
    public static String getUserHomeDirectory(User user)
    {
        String username = user.getUserName();
        return getUserHomeDirectory(username);
    }

    /**
     * Find the user home directory name for the specified username.
     *
     * NOTE: The user home directory may, but MAY NOT exist.
     *
     * This method simply returns the path of the user home
     * directory for a specific user.
     *
     * @param username String
     * @return String The user home directory name.
     */
    public static String getUserHomeDirectory(String username)
    {
        // Empty names, "guest" and any name already containing the escape character all map to
        // "/". Refusing '=' keeps a literal name from matching the encoded form of another name.
        if( !StringUtil.isEmpty(username) && !username.equals("guest") && username.indexOf(ESCAPE_CHAR) == -1 )
        {
            String encodedName = encodeUsername(username);
            return BridelinData.Users.getTLDName() + "/" + encodedName;
        }

        return "/";
    }

    /**
     * Encode username for Bridelin use. An escaping mechanism is used, where all unsafe characters
     * are replaced by the escape character '=' followed by the character's value in hex.
     *
     * The set of safe characters is read from the Bridelin installer, since there is no public API for it.
     *
     * @param username String the username to encode
     * @return String the encoded username
     */
    private static String encodeUsername(String username)
    {
        boolean[] okChars = getBridelinOkChars();
        StringBuilder sb = new StringBuilder(username.length());

        char[] si = username.toCharArray();

        for (char c : si)
        {
            // Characters at or past the end of the table are kept as they are. If the table could
            // not be read it is empty, so then no character is escaped.
            if (c >= okChars.length || okChars[c])
            {
                sb.append(c);
            }
            else
            {
                sb.append(encodeChar(c));
            }
        }

        String encodedName = sb.toString();

        // "." and ".." would name the current and parent directory, so they are escaped in full.
        // '.' is 0x2e, giving "=2e" and "=2e=2e".
        if (encodedName.length() < 3)
        {
            if (".".equals(encodedName))
            {
                return encodeChar('.');
            }
            if ("..".equals(encodedName))
            {
                return encodeChar('.') + encodeChar('.');
            }
        }

        return encodedName;
    }

    private static String encodeChar(char c)
    {
        // Lower-case hex with no padding, so the escape length varies: ' ' becomes "=20", while a
        // tab becomes "=9".
        String hexCode = String.format("%x", (int) c);
        return ESCAPE_CHAR + hexCode;
    }

    /**
     * Reads the installer's private static table of safe characters, indexed by character code.
     */
    private static boolean[] getBridelinOkChars()
    {
        try
        {
            Field field = ReflectionUtil.getPrivateField(InstallerUtil.class, "m_okChars");

            // The field is static, so no instance is passed.
            return (boolean[]) field.get(null);
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError("Unexpected reflection error", e);
        }

        // The empty table on failure means usernames are returned unescaped.
        return new boolean[0];
    }

    /**
     * Finds or creates the home directory of the given persisted user and returns its name.
     */
    public static String createUserDirectory(User usr) throws DirectoryCreationException
    {
        if(null == usr)
        {
            throw new DirectoryCreationException(DirectoryCreationException.USER_DOES_NOT_EXIST, "Null user");
        }
        if(!Id.isValidPkId(usr.getId()))
        {
            throw new DirectoryCreationException(DirectoryCreationException.USER_DOES_NOT_EXIST, "The user " + usr.getUserName() + " has not been persisted.");
        }

        Context ctx = null;
        boolean contextCommitSucceed = false;
        try
        {
            VirtualServer vs = BridelinData.getVirtualServer();

            ctx = BridelinContextUtil.getContext();
            // Elevate to SuperUser
            BridelinContextUtil.overrideSecurityManager(ctx);
            BlackboardUser bbUser = (BlackboardUser)BlackboardUser.buildBlackboardUser(usr);
            FileSystemDirectory fsd = findOrCreateUserHomeDirectory(vs, bbUser, ctx);
            ctx.commitContext();
            // Set only once the commit has returned, so the finally block rolls back exactly when
            // the commit did not happen.
            contextCommitSucceed = true; // AFTER commitContext() !!!!
            // Checked after the commit, so the context is committed even when no directory is
            // returned. A null here also covers a path outside the users root and a content area
            // that refuses new content, not only a foreign owner.
            if(fsd == null)
            {
                throw new DirectoryCreationException(DirectoryCreationException.USER_DOES_NOT_GET_DIRECTORY,
                        "A folder containing '" + usr.getUserName() + "' already exists" +
                            " and is owned by another user.");
            }
            return fsd.getName();
        }
        catch (Exception e)
        {
            if (e instanceof DirectoryCreationException)
            {
                throw (DirectoryCreationException)e;
            }
            else
            {
                // Anything other than DirectoryCreationException is wrapped. Rollback and security
                // manager restore still run in the finally block.
                throw new RuntimeException(e);
            }
        }
        finally
        {
            if (!contextCommitSucceed)
            {
                try
                {
                    ctx.rollbackContext();
                }
                catch (Exception ignore)
                {
                    // no action
                }
            }
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    public static void createUserDirectory(String username) throws DirectoryCreationException
    {
        try
        {
            User u = UserDbLoader.Default.getInstance().loadByUserName(username);
            // The directory name returned by the overload is discarded.
            createUserDirectory(u);
            return;
        }
        catch (KeyNotFoundException knfe)
        {
            throw new DirectoryCreationException(DirectoryCreationException.USER_DOES_NOT_EXIST,
                    "The user " + username + " does not exist.");
        }
        catch (PersistenceException pe)
        {
            // thrown from UserDbLoader; rethrow as RuntimeException
            // since it is not declared.
            throw new RuntimeException(pe);
        }
    }

    /**
     * Returns the recorded home directory, then the directory at the name-derived path, if either
     * is owned by the user. Otherwise it creates one. Returns null when the path lies outside the
     * users root, when the content area refuses new content, or when no owned directory results.
     */
    public static FileSystemDirectory findOrCreateUserHomeDirectory(VirtualServer virtualServer,
                                                                    BlackboardUser xyUser, Context context)
            throws PlugInException
    {
        try
        {
            // Get the user's home directory path as determined from the username
            String homeDirName = getUserHomeDirectory(xyUser.getUser());

            // Get the home directory currently recorded for the user
            FileSystemDirectory homeDir = xyUser.getHomeDirectory(context);
            boolean hasFailedValidation = false;

            if (homeDir != null)
            {
                // A recorded home owned by someone else is not reused. The flag tells
                // createUserHomeFolder not to look the path up again afterwards.
                homeDir = validateDirectoryOwner(homeDir, xyUser);

                if (homeDir != null)
                {
                    return homeDir;
                }

                hasFailedValidation = true;
            }

            String usersRootPath = BridelinData.Users.getTLDName();

            // Only directories below the users root are handled; otherwise just return null
            if (!homeDirName.startsWith(usersRootPath))
            {
                return null;
            }

            // Find the user's potential directory in Bridelin
            FileSystemDirectory fsd = (FileSystemDirectory)FileSystem.findEntry(
                    virtualServer, homeDirName, false, context);

            if (fsd != null)
            {
                fsd = validateDirectoryOwner(fsd, xyUser);

                if (fsd != null)
                {
                    return fsd;
                }

                hasFailedValidation = true;
            }

            // If content elements cannot be added to the content area where the directory exists, return null
            // Do not attempt to create the directory, or set it as the user's home
            if (!ContentAreaUtil.canAddContentToContentArea(homeDirName))
            {
                return null;
            }

            // Return the user-home folder created here
            return createUserHomeFolder(xyUser, virtualServer, usersRootPath, homeDirName, hasFailedValidation);
        }
        catch ( Exception ex )
        {
            LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createNewUserHomeDirectory:", ex);

            // Every failure is logged first. PlugInException passes through, and anything else is
            // wrapped in one.
            if (ex instanceof PlugInException) throw (PlugInException)ex;
            else                         throw new PlugInException("BlackboardSessionMgr.createNewUserHomeDirectory:707 ",ex);
        }
    }

    /**
     * Returns the directory only when its owner matches the user's principal. Null input gives
     * null.
     */
    private static FileSystemDirectory validateDirectoryOwner(FileSystemDirectory directory, BlackboardUser xyUser)
            throws BridelinException
    {
        // Ignore a null folder
        if (null == directory)
        {
            return null;
        }

        // If the owner is a match, return the directory
        String ownerPrincipalId = directory.getEntryOwnerPrincipalID();

        if (PrincipalManager.doPrincipalsMatch(ownerPrincipalId, xyUser.getPrincipalID()))
        {
            return directory;
        }

        // Otherwise, ignore but log this issue
        String msg = String.format("Not returning home directory %s for user %s because it is owned by another " +
                "user (%s)", directory.getName(), xyUser.getUser().getUserName(), ownerPrincipalId);

        // A foreign owner is logged only at debug level.
        LogServiceFactory.getInstance().logDebug(msg);
        return null;
    }

    /**
     * Moves the old home folder to the path for the new username, gives it to the user, restores
     * its recycle bin status and records the new path.
     */
    public static boolean updateUserDirectory(Id userId, String oldUsername, String newUsername)
            throws PersistenceException, BridelinException
    {
        ContentSystemServiceEx csService = ContentSystemServiceExFactory.getInstance();
        DocumentManagerEx docMgr = csService.getDocumentManagerEx();

        String sourceLocation = getUserHomeDirectory(oldUsername);
        String targetLocation = getUserHomeDirectory(newUsername);

        try
        {
            // Move over existing folder; fail if the target already exists
            docMgr.move(sourceLocation, targetLocation, IDocumentManager.DuplicateFileHandling.ThrowError, true);

            // Update owner
            docMgr.changeOwnership(targetLocation, userId, true);

            // Restore the individual recycle bin's status for the moved folder
            RecycleBinManager recycleBinMgr = RecycleBinManager.Default.getInstance();
            // Strips the users root prefix to get the folder name. For example, with root
            // "/users", "/users/bob" gives "bob".
            String folderName = targetLocation.replace(BridelinData.Users.getTLDName() + "/", "");
            recycleBinMgr.restoreRecycleBinStatus(BridelinData.Users.getTLDName(), folderName );

            // Reload user bypassing row_status
            User user = ((UserDbLoaderEx)UserDbLoaderEx.Default.getInstance()).loadByIdIgnoreRowStatus(userId);

            // update homedirectory in bridelin
            updateUserHomeDirPath(user, sourceLocation, targetLocation);

            return true;
        }
        catch ( KeyNotFoundException e )
        {
            LogServiceFactory.getInstance().logDebug("Rename " + sourceLocation + " to " + targetLocation + " failed", e);
            // A missing key is logged at debug level and the method still returns true.
            return true;
        }
    }

    private static void updateUserHomeDirPath(User user, String oldHomeDirectory, String newHomeDirectory)
    {
        VirtualServer vs = BridelinData.getVirtualServer();
        Context ctx = null;
        boolean contextCommitSucceed = false;

        try
        {
            ctx = BridelinContextUtil.getContext();
            BridelinContextUtil.overrideSecurityManager(ctx);

            BlackboardUser bbUser = (BlackboardUser)BlackboardUser.buildBlackboardUser(user);

            VirtualServer userVS = bbUser.getHomeDirectoryVirtualServer();
            String actualHomeDirectory = bbUser.getHomeDirectoryName();

            LogService log = LogServiceFactory.getInstance();
            // The recorded path is changed only when the virtual servers match and the recorded
            // path is null or equals the old one. Otherwise a warning is logged.
            if (!vs.equals(userVS))
            {
                log.logWarning( "Not updating Bridelin homeDirectory for user " + user.getUserName() +
                    " because virtual servers do not match.  Expected " + vs.getName() + ", found " + userVS.getName() );
            }
            else if ( null != actualHomeDirectory && !actualHomeDirectory.equals(oldHomeDirectory) )
            {
                log.logWarning( "Not updating Bridelin homeDirectory for user " + user.getUserName() +
                    " because the old directory name does not match.  Expected " + oldHomeDirectory + ", found " + actualHomeDirectory );
            }
            else
            {
                updateUserHomeDirectory(vs, bbUser, ctx, newHomeDirectory);
            }

            // The commit runs on all three branches, including the two that only log.
            ctx.commitContext();
            contextCommitSucceed = true; // AFTER commitContext() !!!!
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (!contextCommitSucceed)
            {
                try
                {
                    ctx.rollbackContext();
                }
                catch (Exception ignore)
                {
                    // no action
                }
            }
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    private static void updateUserHomeDirectory(VirtualServer virtualServer, BlackboardUser user, Context context, String homeDirName)
            throws PlugInException
    {

        try
        {
            FileSystemDirectory fsd = (FileSystemDirectory)FileSystem.findEntry(
                    virtualServer, homeDirName, false, context);

            // The target must already exist, so this relies on the move done in
            // updateUserDirectory.
            if ( fsd == null )
            {
                throw new PlugInException("Directory does not exist: " + homeDirName);
            }

            user.setHomeDirectory(fsd.getName(), fsd.getVirtualServer());
        }
        catch ( PlugInException e )
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new PlugInException("Error", e);
        }
    }

    /**
     * Helper to create the user-home folder in Bridelin
     *
     * @param xyUser User of Bridelin
     * @param vServer Target virtual server
     * @param usersRootPath Directory root path for user
     * @param homeDirName User's home directory name
     * @param hasFailedValidation If the user home directory folder exists but cannot be validated, set this to true
     * @return The user-home folder, or null if none could be created or validated
     * @throws PersistenceException
     * @throws BridelinException
     */
    private static FileSystemDirectory createUserHomeFolder(BlackboardUser xyUser, VirtualServer vServer, String usersRootPath, String homeDirName, boolean hasFailedValidation)
        throws PersistenceException, BridelinException
    {
        Context xyContext = null;

        try
        {
            xyContext = BridelinContextUtil.getContext();
            BridelinContextUtil.overrideSecurityManager( xyContext );

            String targetDir = FileSystemUtil.getBaseName(homeDirName);
            // Created under the users root with the last path segment as its name. The placeholder
            // owner is replaced right after creation.
            CreateDirectoryData dirData = new CreateDirectoryData( vServer, usersRootPath, targetDir, "NO_USER@PUBLIC" );

            PortalRole primaryRole = PortalRoleDbLoader.Default.getInstance().loadPrimaryRoleByUserId(xyUser.getUser().getId());
            // The quota comes from the default for the user's primary portal role.
            long primaryRoleQuotaInBytes = ContentSystemSettings.Docstore.User.getDefaultQuotaBytesByRole( primaryRole.getRoleID() );

            // set quota per user
            dirData.setQuota(primaryRoleQuotaInBytes);
            dirData.setQuotaProtectedFlag(true);

            FileSystemDirectory fsd = null;
            try
            {
                // The directory may already exist even though it was not found earlier;
                // in that case createDirectory throws a DuplicateEntryException.
                fsd = FileSystem.createDirectory( dirData, xyContext );
                // Owner and recycle bin are set in the same context as the creation, so the single
                // commit below covers them all.
                fsd.setOwner(xyUser.getPrincipalID());

                //if converted to global recyclebin mode, automatically creating each of this learner's individual recyclebin if not exists
                if (ContentSystemSettings.RecycleBin.User.isAvailable() &&
                        ContentSystemSettings.RecycleBin.User.getIsConverted())
                {
                    RecycleBinManager manager = RecycleBinManager.Default.getInstance();
                    manager.createIndividualRecycleBin(fsd.getName());
                }

                // The home directory is cached on the user only after the commit succeeds.
                xyContext.commitContext();

                // cache the user's home directory in the Blackboard user.
                xyUser.setHomeDirectory(fsd.getName(), fsd.getVirtualServer());
            }
            catch ( DuplicateEntryException ex )
            {
                // A duplicate leaves fsd null. The existing directory can only be returned through
                // the lookup below.
                try
                {
                    xyContext.rollbackContext();
                }
                catch ( BridelinException xe )
                {
                    LogServiceFactory.getInstance().logError("Error rolling back context in BridelinSetup: ", xe);
                }
            }

            // Skipped when an existing directory already failed owner validation, so that
            // directory is never returned. In that case a duplicate yields null. After a
            // successful creation, the lookup re-validates the new directory, which the user now
            // owns.
            if (!hasFailedValidation)
            {
                // Find the user's potential directory in Bridelin
                fsd = (FileSystemDirectory) FileSystem.findEntry(
                    vServer, homeDirName, false, xyContext);
                fsd = validateDirectoryOwner(fsd, xyUser);
            }

            return fsd;
        }
        finally
        {
            // Runs on every path: the context is released and then the security manager is
            // restored.
            BridelinContextUtil.releaseContext( xyContext );
            BridelinContextUtil.restoreSecurityManager( xyContext );
        }
    }
}
