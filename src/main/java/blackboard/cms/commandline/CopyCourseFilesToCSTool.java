/*
 * Copies the file content of one course's table-of-contents entries into the content system. run
 * loads the course by course id, settles the root location, attaches a logging listener to a
 * CourseFileExtractor, queues only the entries that target content or content items, and then
 * extracts them in one pass. main reads a course id and an optional location from the arguments
 * and hands the tool to the shared command-line runner.
 */
package blackboard.cms.commandline;

import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.extractor.CourseFileExtractor;
import blackboard.cms.extractor.TextLogExtractorListener;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.db.logging.Logger;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.util.BbSystemWrapper;

import java.util.Iterator;
import java.util.List;

public class CopyCourseFilesToCSTool implements CommandLineTool
{
    private final String _courseId;
    /**
     * Not final because run replaces a missing or blank value with the course's own path.
     */
    private String _rootLocation;

    public CopyCourseFilesToCSTool(String courseId, String rootLocation)
    {
        _courseId = courseId;
        _rootLocation = rootLocation;
    }

    public int run(Logger logger) throws Exception
    {
        try
        {
            // An unknown course id raises KeyNotFoundException, which is handled below as a
            // warning with exit code 1.
            Course course = CourseDbLoader.Default.getInstance().loadByCourseId(_courseId);

            if (_rootLocation == null || _rootLocation.trim().equals(""))
            {
                _rootLocation = DirectoryStructure.getPathForCourse(course);
            }
            CourseFileExtractor cfe = new CourseFileExtractor(course, _rootLocation, true);

            cfe.getFileExtractorEventManager().registerListener(new TextLogExtractorListener(logger));

            List<CourseToc> tocs = CourseTocDbLoader.Default.getInstance().loadByCourseId(course.getId());

            for (Iterator<CourseToc> tocsItr = tocs.iterator(); tocsItr.hasNext();)
            {
                CourseToc courseToc = tocsItr.next();
                CourseToc.Target target = courseToc.getTargetType();
                // Every other target type is skipped.
                if (target == CourseToc.Target.CONTENT
                    || target == CourseToc.Target.CONTENT_ITEM)
                {
                    cfe.addCourseToc(courseToc);
                }
            }

            // Runs once, after all matching entries have been queued.
            cfe.extract();

            return 0;
        }
        catch (KeyNotFoundException knfe)
        {
            logger.warning("A course with the provided course id does not exist.");
            return 1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
            logger.error(e);
            return 1;
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Fails when no argument is given or the first one is blank; the process then exits before
        // any context is set up.
        if (!CommandLine.hasAllArgs(args, 1))
        {
            BbSystemWrapper.println("You must provide the course "
                + "id for the course to extract, and optionally specify a "
                + "directory to where the files should be extracted.");
            System.exit(1);
        }

        String courseId = args[0];
        String location = null;

        // Without a second argument, location stays null and run derives the path from the course.
        if (args.length > 1)
        {
            location = args[1];
        }

        CopyCourseFilesToCSTool tool = new CopyCourseFilesToCSTool(courseId, location);
        CommandLine.runCommandLineTool(tool);
    }
}
