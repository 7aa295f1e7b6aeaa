package blackboard.cms.commandline;

import blackboard.cms.apis.AccessControl;
import blackboard.cms.apis.AccessControlException;
import blackboard.db.logging.Logger;
import blackboard.platform.contentsystem.data.DefaultPermissions;
import blackboard.util.BbSystemWrapper;

/**
 * Command line tool to run create access control for a specific course.
 */
public class UpdateCourseAccessControlTool implements CommandLineTool {

    // These are the acls you wish to change
    private final String _path;
    private final String _courseId;
    private final DefaultPermissions _perms;

    /**
     * Constructs an UpdateCourseAccessControlTool object.
     *
     * @param path The path to set access control for
     * @param courseId The external id of the course
     * @param permString The permission string in the format "rwdm" or "none"
     */
    public UpdateCourseAccessControlTool(final String path,
                                         final String courseId,
                                         final String permString) {
        // The permission string is parsed here. main has already checked it with
        // validatePermString.
        _perms = DefaultPermissions.fromExternalString(permString);
        _path = path;
        _courseId = courseId;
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
            AccessControl.updateAccessControlForCourse(_path, _courseId,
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
     * @param args The required args are 'path', 'courseId' and 'perm'.
     * The 'perm' string should be 'none' or a subset of 'rwdm', i.e. 'rw'
     */
    public static void main(final String[] args) {
        // You must provide some args
        if (!CommandLine.hasAllArgs(args, 3))
        {
            BbSystemWrapper.println(
                "You must provide the path, courseId and perms.");
            // Exits with 1 before any argument is read.
            System.exit(1);
        }

        String path = args[0];
        String courseId = args[1];
        // Lowercased because validatePermString accepts only lowercase letters apart from "none".
        String perms = args[2].toLowerCase();

        // Validate the perm string
        UpdateUserAccessControlTool.validatePermString(perms);

        // validatePermString exits the process on a bad string, so only "none" or letters from
        // rwdm reach this point.
        UpdateCourseAccessControlTool tool =
            new UpdateCourseAccessControlTool(path, courseId, perms);

        CommandLine.runCommandLineTool(tool);
    }
}
