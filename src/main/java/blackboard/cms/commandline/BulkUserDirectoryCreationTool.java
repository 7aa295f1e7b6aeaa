/*
 * Creates a home directory in the content system for each user row whose RowStatus is 0, and is
 * started through the shared command-line runner. run takes a content-system context, overrides
 * the security manager with it, and ends with exit code 1 if the user content area is unavailable.
 * Otherwise a select query hands each user to UserDirectoryCreationHandler, which finds or creates
 * that user's home directory and commits after every row, so rows handled before a failure stay
 * committed. At the end the handler's count and the elapsed time are logged.
 */
package blackboard.cms.commandline;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.util.SimpleSelectQueryCS;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.db.logging.Logger;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import com.bridelin.security.api.Context;

/**
 * Command Line Tool to create user directories in the content system.
 */
public class BulkUserDirectoryCreationTool extends ContentAreaPopulationTool implements CommandLineTool
{
    /**
     * This is the default ctor of this object.
     */
    public BulkUserDirectoryCreationTool()
    {
        super();
    }

    /**
     * @param logger the logger to write progress and errors to
     * @return error code
     */
    public int run(Logger logger) throws Exception
	{
        // Declared outside the try so the catch and finally blocks can use it; it stays null if
        // getContext throws.
        Context ctx = null;
        try {
            ctx = BridelinContextUtil.getContext();
            BridelinContextUtil.overrideSecurityManager(ctx);

            // The check comes after the security override, so this early return still goes through
            // the finally block that restores the security manager.
            if (!ContentSystemSettings.Area.User.isAvailable()) {
                printContentAreaAvailabilityErrorMsg(logger,
                    ContentAreaPopulationTool.USERS_CONTENT_AREA,
                    ContentAreaPopulationTool.USER);
                return 1;
            }

            long userStartTime = System.currentTimeMillis();
            UserDirectoryCreationHandler userResultHandler = new UserDirectoryCreationHandler(ctx);
            SimpleSelectQueryCS usersQuery = new SimpleSelectQueryCS(UserDbMap.MAP, userResultHandler);
            usersQuery.addWhere("RowStatus", 0);
            usersQuery.run();
            ctx.commitContext();
            long userEndTime = System.currentTimeMillis();
            logger.info("Number of Users Checked: " + userResultHandler.rowCount);
            // Integer division truncates to whole seconds, e.g. 2500 ms is logged as 2.
            logger.info("Time To Check Users (seconds): " + (userEndTime - userStartTime) / 1000);
            logger.info("");
            return 0;
        } catch (Exception e) {
            // Any failure, including one rethrown by the handler, is logged, the open context is
            // rolled back and the method falls through to exit code 1.
            logger.error(e.getMessage());
            logger.error(e);
            if (ctx != null) {
                ctx.rollbackContext();
            }
        } finally {
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
        return 1;
    }

    /**
     * This method is called when this tool is run from the command-line.
     *
     * @param args
     */
    public static void main(String[] args)
    {
        BulkUserDirectoryCreationTool dct = new BulkUserDirectoryCreationTool();
        CommandLine.runCommandLineTool(dct);
    }

    /**
     * Custom result handler that will create a directory for each user in the database.
     */
    public static class UserDirectoryCreationHandler implements SimpleSelectQueryCS.CustomResultHandler
    {
        Context _context;

        /**
         * Counts only users whose home directory was found or created; skipped accounts are not
         * counted.
         */
        public int rowCount = 0;

        public UserDirectoryCreationHandler(Context context)
        {
            _context = context;
        }

        public void processUnmarshalledObject(Object obj)
        {
            try
            {
                User usr = (User) obj;
                // Guest, integration and root admin users get no home directory
                if (!usr.isGuest() && !usr.getUserName().equals("integration") && !usr.getUserName().equals("root_admin")) {
                    BridelinUserDir.findOrCreateUserHomeDirectory(BridelinContextUtil.getVirtualServer(), (BlackboardUser) BlackboardUser.buildBlackboardUser(usr), _context);
                    rowCount++;
                }

                // Runs for every row, skipped users included, so each row ends in its own commit.
                _context.commitContext();
				
            }
            catch (Exception e)
            {
                // Rolls back only this row's uncommitted work; the converted exception is then
                // rethrown to the caller of this method.
                BridelinContextUtil.rollbackContext(_context);
                throw CSExceptionUtil.castToCSFileSystemException(e);
            }
        }
    }
}
