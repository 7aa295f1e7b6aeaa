/*
 * Command-line tool that asks on standard input whether to populate courses, organizations or
 * both, then creates the root and library directories in the content system for each matching
 * course with RowStatus 0. run reads lines until one matches, checks that the chosen content areas
 * are available, and passes a filtered course query to processCoursesAndOrOrgs. Its
 * CourseDirectoryCreationHandler does the per-course work and commits the shared context after
 * each row. Any failure is logged, the context is rolled back and 1 is returned; the security
 * manager is restored in every case.
 */
package blackboard.cms.commandline;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.util.SimpleSelectQueryCS;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinSetup;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerExFactory;
import blackboard.db.logging.Logger;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import com.bridelin.security.api.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BulkCourseDirectoryCreationTool extends ContentAreaPopulationTool implements CommandLineTool
{

  private static final String COURSES = "courses";
  private static final String ORG = "orgs";
  private static final String ALL = "all";

  @Override
  public int run(Logger logger) throws Exception
  {
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      String inputPrompt = "Populate the \"courses\", \"orgs\", or \"all\" directories? "
          + "Select one: ";
      logger.info(inputPrompt);
      InputStreamReader isr = new InputStreamReader(System.in);
      BufferedReader br = new BufferedReader(isr);

      String s = null;

      try
      {
        // Unrecognized answers prompt again; the loop ends at the first accepted answer through
        // break, or when input runs out, which leaves s null.
        while ((s = br.readLine()) != null)
        {
          s = s.trim();

          // Matching trims the line and ignores case, so " ALL " selects both areas.
          if (COURSES.equalsIgnoreCase(s) || ORG.equalsIgnoreCase(s) || ALL.equalsIgnoreCase(s))
          {
            String contentAreaLabel = "";
            long startTime = 0;
            long endTime = 0;
            int numChecked = 0;

            if (COURSES.equalsIgnoreCase(s.trim()))
            {
              if (!ContentSystemSettings.Area.Course.isAvailable())
              {
                printContentAreaAvailabilityErrorMsg(logger, COURSES_CONTENT_AREA, "course");
                return 1;
              }
              contentAreaLabel = "Courses";
              startTime = System.currentTimeMillis();
              numChecked = processCoursesAndOrOrgs(ctx, true, false, false);
            }
            else if (ORG.equalsIgnoreCase(s.trim()))
            {
              if (!ContentSystemSettings.Area.Organization.isAvailable())
              {
                printContentAreaAvailabilityErrorMsg(logger, ORGS_CONTENT_AREA, "organization");
                return 1;
              }
              contentAreaLabel = "Organizations";
              startTime = System.currentTimeMillis();
              numChecked = processCoursesAndOrOrgs(ctx, false, true, false);
            }
            else if (ALL.equalsIgnoreCase(s.trim()))
            {
              // The combined choice requires both the course and the organization areas to be
              // available.
              if (!ContentSystemSettings.Area.Course.isAvailable()
                  || !ContentSystemSettings.Area.Organization.isAvailable())
              {
                printContentAreaAvailabilityErrorMsg(logger, COURSES_OR_ORGS_CONTENT_AREA, "course or organization");
                return 1;
              }
              contentAreaLabel = "Courses & Organizations";
              startTime = System.currentTimeMillis();
              numChecked = processCoursesAndOrOrgs(ctx, false, false, true);
            }
            ctx.commitContext();

            endTime = System.currentTimeMillis();

            logger.info("");
            logger.info("Number of " + contentAreaLabel + " checked: " + numChecked);
            // Integer division truncates, so 2500 ms is reported as 2 seconds.
            logger.info("Time to check " + contentAreaLabel + " (seconds): " + (endTime - startTime) / 1000);
            logger.info("");

            break;
          }
          logger.info("Input not recognized, please try again.");
          logger.info(inputPrompt);
        }
      }
      catch (IOException ioe)
      {
        throw new RuntimeException(ioe);
      }
      // A null s here means input ended without an accepted answer; the exception is caught below
      // and turned into exit code 1.
      if (s == null)
        throw new Exception("Error reading input, please try running the tool again.");
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
      logger.error(e);
      if (ctx != null)
        ctx.rollbackContext();
      return 1;
    }
    finally
    {
      BridelinContextUtil.restoreSecurityManager(ctx);
    }

    return 0;
  }

  /**
   * Exactly one flag is true in each call from run. Courses-only excludes the COMMUNITY service
   * level, orgs-only keeps only COMMUNITY, and all adds no service-level filter. The returned
   * count comes from the handler, so it counts only non-system courses that got directories.
   */
  private int processCoursesAndOrOrgs(Context ctx, boolean processCoursesOnly, boolean processOrgsOnly,
      boolean processAll) throws Exception
  {
    CourseDirectoryCreationHandler courseResultHandler = new CourseDirectoryCreationHandler(ctx);
    SimpleSelectQueryCS coursesQuery = new SimpleSelectQueryCS(CourseDbMap.MAP, courseResultHandler);
    coursesQuery.addWhere("RowStatus", 0);

    if (!processAll)
    {
      if (processCoursesOnly)
      {
        coursesQuery.addNotEqualsWhere("ServiceLevelType", Course.ServiceLevel.COMMUNITY);
      }
      else if (processOrgsOnly)
      {
        coursesQuery.addWhere("ServiceLevelType", Course.ServiceLevel.COMMUNITY);
      }
    }
    coursesQuery.run();

    return courseResultHandler.rowCount;
  }

  public static void main(String[] args)
  {
    BulkCourseDirectoryCreationTool dct = new BulkCourseDirectoryCreationTool();
    CommandLine.runCommandLineTool(dct);
  }

  public static class CourseDirectoryCreationHandler implements SimpleSelectQueryCS.CustomResultHandler
  {
    Context _context;

    /**
     * Incremented only for non-system courses, after both directories are created.
     */
    public int rowCount = 0;

    public CourseDirectoryCreationHandler(Context context)
    {
      _context = context;
    }

    public void processUnmarshalledObject(Object p_object)
    {
      try
      {
        Course crs = (Course) p_object;
        
        if (!CourseManagerExFactory.getInstance().isSystemCourse(crs))
        {
          BridelinSetup.createCourseRootDirectory(BridelinContextUtil.getVirtualServer(), crs, _context);
          BridelinSetup.createCourseLibraryDirectory(BridelinContextUtil.getVirtualServer(), crs, _context);
          rowCount++;
        }

        // Commits per course, so directories made for earlier courses are kept if a later one
        // fails; system courses also reach this commit.
        _context.commitContext();
      }
      catch (Exception e)
      {
        // Rolls back the current course's uncommitted work and rethrows, so the failure propagates
        // out of the handler.
        BridelinContextUtil.rollbackContext(_context);
        throw CSExceptionUtil.castToCSFileSystemException(e);
      }
    }
  }

}
