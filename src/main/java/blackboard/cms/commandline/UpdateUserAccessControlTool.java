package blackboard.cms.commandline;

import blackboard.cms.apis.AccessControl;
import blackboard.cms.apis.AccessControlException;
import blackboard.db.logging.Logger;
import blackboard.platform.contentsystem.data.DefaultPermissions;
import blackboard.util.BbSystemWrapper;

/**
 * Command line tool to run create access control for a specific user.
 */
public class UpdateUserAccessControlTool implements CommandLineTool {

    // These are the acls you wish to change
    private final String _path;
    private final String _username;
    private final DefaultPermissions _perms;

    /**
     * Constructs an UpdateUserAccessControlTool object.
     *
     * @param path The path to set access control for
     * @param username The username of the user
     * @param permString The permission string in the format "rwdm" or "none"
     */
    public UpdateUserAccessControlTool(final String path,
                                       final String username,
                                       final String permString) {
        // Parsed here. main has already checked the string with validatePermString.
        _perms = DefaultPermissions.fromExternalString(permString);
        _path = path;
        _username = username;
    }

    /* (non-Javadoc)
     * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
     */
    @Override
    public int run(final Logger logger) throws Exception {
        try
        {
            // Returns 0 on success. An AccessControlException is logged, message then the
            // exception, and gives 1. Other exceptions leave run.
            AccessControl.updateAccessControlForUser(_path, _username,
                                                     _perms.getRead(),
                                                     _perms.getWrite(),
                                                     _perms.getDelete(),
                                                     _perms.getManage());
            return 0;
        }
        catch (AccessControlException ace)
        {
            logger.error(ace.getMessage());
            logger.error(ace);
        }
        return 1;
    }

    /**
     * Tool execution point.
     *
     * @param args The required args are 'path', 'username' and 'perm'.
     * The 'perm' string should be 'none' or a subset of 'rwdm', i.e. 'rw'
     */
    public static void main(final String[] args) {
        // You must provide some args
        if (!CommandLine.hasAllArgs(args, 3))
        {
            BbSystemWrapper.println(
                "You must provide the path, username and perms.");
            System.exit(1);
        }

        String path = args[0];
        String username= args[1];
        // Lowercased because the check below accepts only lowercase letters apart from "none".
        String perms = args[2].toLowerCase();
        
        // Validate the perm string
        validatePermString(perms);

        UpdateUserAccessControlTool tool =
            new UpdateUserAccessControlTool(path, username, perms);

        CommandLine.runCommandLineTool(tool);
    }

    /**
     * Validates the permission is 'none' or a subset of 'rwdm'; exits otherwise.
     *
     * @param str The string to validate
     */
    static public void validatePermString(final String str)
    {
        // "none" is accepted in any case. Any other string must use only r, w, d and m. Repeats
        // such as "rrw" pass, and so does an empty string, because the loop does not run.
        if (str.equalsIgnoreCase("none")) return;
        for (int i = 0; i < str.length(); i++)
        {
            if (str.charAt(i) != 'r' && str.charAt(i) != 'w' &&
                str.charAt(i) != 'd' && str.charAt(i) != 'm')
            {
                BbSystemWrapper.println(
                    "The perms must be equal to 'NONE' or a subset of 'rwdm'.");
                // Exits with 1 at the first character that is not r, w, d or m. This method is
                // also used by the course and course-role tools.
                System.exit(1);
            }
        }
    }
}
