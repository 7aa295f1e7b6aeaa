package blackboard.cms.commandline;

import blackboard.cms.apis.DirectoryCreationException;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.db.logging.Logger;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.util.BbSystemWrapper;

/**
 * Command line tool to create user directories.
 */
public class UserDirectoryCreationTool extends ContentAreaPopulationTool implements CommandLineTool {

    private final String _username;

    /**
     * Constructs a UserDirectoryCreationTool object.
     *
     * @param username The username for which we want to make a directory
     */
    public UserDirectoryCreationTool(final String username) {
        _username = username;
    }

    /* (non-Javadoc)
     * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
     */
    @Override
    public int run(final Logger logger) throws Exception {
        // When the user content area is unavailable, the tool returns 1 before creating anything.
        if(!ContentSystemSettings.Area.User.isAvailable())
        {
            printContentAreaAvailabilityErrorMsg(logger, USERS_CONTENT_AREA, "user");
            return 1;
        }
        try
        {
            // Returns 0 on success. A DirectoryCreationException is logged and gives 1. Other
            // exceptions leave run.
            BridelinUserDir.createUserDirectory(_username);
            return 0;
        }
        catch (DirectoryCreationException dce)
        {
            logger.error(dce.getMessage());
            logger.error(dce);
        }
        return 1;
    }

    /**
     * Tool execution point.
     *
     * @param args The required arg is the username.
     */
    public static void main(final String[] args) {
        // You must provide some args
        if (!CommandLine.hasAllArgs(args, 1))
        {
            BbSystemWrapper.println(
                "You must provide the username for the user's directory " +
                "you wish to create.");
            // Exits with 1 when no username is given.
            System.exit(1);
        }

        // Only the first argument is used, and any further arguments are ignored.
        String username = args[0];

        UserDirectoryCreationTool dct =
            new UserDirectoryCreationTool(username);

        CommandLine.runCommandLineTool(dct);
    }
}
