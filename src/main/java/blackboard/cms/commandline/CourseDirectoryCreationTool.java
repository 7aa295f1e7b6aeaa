package blackboard.cms.commandline;

import blackboard.cms.apis.DirectoryCreationException;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.db.logging.Logger;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.util.BbSystemWrapper;

/**
 * Command Line Tool to create course directories in the content system.
 */
public class CourseDirectoryCreationTool extends ContentAreaPopulationTool implements CommandLineTool
{
    /**
     * Course id as given on the command line; main rejects a missing or blank value.
     */
    private final String _courseId;

    /**
     * Creates the tool for the course with the given course id.
     */
    public CourseDirectoryCreationTool(String courseId)
    {
        super();
        _courseId = courseId;
    }

    public int run(Logger logger) throws Exception
    {
        // Checked before any directory work, so an unavailable course area returns 1 with nothing
        // created.
        if (!ContentSystemSettings.Area.Course.isAvailable()) {
            printContentAreaAvailabilityErrorMsg(logger,
                ContentAreaPopulationTool.COURSES_CONTENT_AREA,
                ContentAreaPopulationTool.COURSE);
            return 1;
        }

        try
        {
            DirectoryStructure.createCourseDirectories(_courseId);

            return 0;
        }
        catch (DirectoryCreationException dce)
        {
            // Only DirectoryCreationException is handled here; any other exception propagates to
            // runCommandLineTool, which exits with 2.
            logger.error(dce.getMessage());
            logger.error(dce);
            return 1;
        }
    }

    /**
     * This method is called when this tool is run from the command-line.
     *
     * @param args
     */
    public static void main(String[] args)
    {
        if (!CommandLine.hasAllArgs(args, 1))
        {
            BbSystemWrapper.println("You must provide the course id for the directory you wish to create.");
            System.exit(1);
        }
        String courseId = args[0];
        CourseDirectoryCreationTool dct = new CourseDirectoryCreationTool(courseId);
        CommandLine.runCommandLineTool(dct);
    }
}
