package blackboard.cms.commandline;

import blackboard.cms.apis.AccessControl;
import blackboard.cms.apis.AccessControlException;
import blackboard.data.course.CourseMembership;
import blackboard.db.logging.Logger;
import blackboard.platform.contentsystem.data.DefaultPermissions;
import blackboard.util.BbSystemWrapper;

/**
 * Command line tool to run create access control for a specific course role.
 */
public class UpdateCourseRoleAccessControlTool implements CommandLineTool
{
    // These are the acls you wish to change
    private final String _path;
    private final String _courseId;
    private final CourseMembership.Role _role;
    private final DefaultPermissions _perms;

    /**
     * Constructs an UpdateCourseRoleAccessControlTool object.
     *
     * @param path The path to set access control for
     * @param courseId The external id of the course
     * @param role The role
     * @param permString The permission string in the format "rwdm" or "none"
     */
    public UpdateCourseRoleAccessControlTool(final String path,
                                             final String courseId,
                                             final CourseMembership.Role role,
                                             final String permString) {
        // Parsed here. main has already checked the string with validatePermString.
        _perms = DefaultPermissions.fromExternalString(permString);
        _path = path;
        _courseId = courseId;
        _role = role;
    }

    /* (non-Javadoc)
     * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
     */
    @Override
    public int run(final Logger logger) throws Exception {
        try
        {
            // Returns 0 on success. An AccessControlException is logged and gives 1. Other
            // exceptions leave run.
            AccessControl.updateAccessControlForCourseRole(_path, _courseId, _role,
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
     * @param args The required args are 'path', 'courseId', 'role' and 'perm'.
     * The 'perm' string should be 'none' or a subset of 'rwdm', i.e. 'rw'
     */
    public static void main(final String[] args) {
        // You must provide some args
        if (!CommandLine.hasAllArgs(args, 4))
        {
            BbSystemWrapper.println(
                "You must provide the path, courseId, role and perms.");
            System.exit(1);
        }

        String path = args[0];
        String courseId = args[1];
        String roleName = args[2];
        // Lowercased because validatePermString accepts only lowercase letters apart from "none".
        String perms = args[3].toLowerCase();
        
        // Validate the perm string
        UpdateUserAccessControlTool.validatePermString(perms);
        
        // Get the role from the string
        try
        {
            // The name is upper-cased before lookup, so "student" finds STUDENT. An unknown name
            // gives null or IllegalArgumentException, and both lead to the role message and exit
            // code 1.
            CourseMembership.Role role = (CourseMembership.Role) CourseMembership.Role.fromFieldName(roleName.toUpperCase(),
                                                                                                     CourseMembership.Role.class);
        
            // Not a valid role
            if (null == role)
                displayErrorAndExit();
            
            // displayErrorAndExit calls System.exit, so a null role never reaches the constructor.
            UpdateCourseRoleAccessControlTool tool =
                new UpdateCourseRoleAccessControlTool(path, courseId, role, perms);
    
            CommandLine.runCommandLineTool(tool);
        }
        catch (IllegalArgumentException e)
        {
            displayErrorAndExit();
        }
    }
    
    /**
     * Prints the accepted role names and exits with status 1. It never returns to the caller.
     */
    private static void displayErrorAndExit() {
        BbSystemWrapper.println(
            "ERROR: The role you provide must be one of the " +
            "following: STUDENT, INSTRUCTOR, TEACHING_ASSISTANT," + 
            "COURSE_BUILDER, GRADER, or GUEST."
        );
        System.exit(1);        
    }
}
