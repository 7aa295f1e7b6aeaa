/*
 * Command-line tool that reads role, permission, operation and recursion options and validates
 * them. It then applies the same permission change to the home folder of every course returned by
 * loadAllCourses, handing each one to
 * CoursePermissionUpdateTool.updatePermissionOnCourseHomeFolder. It exits with 1 when options are
 * missing or the course content area is unavailable.
 */
package blackboard.cms.commandline;

import blackboard.data.course.Course;
import blackboard.db.logging.Logger;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.util.BbSystemWrapper;
import blackboard.util.StringUtil;

import gnu.getopt.Getopt;

import java.util.ArrayList;
import java.util.List;

/**
 * This tool is to change the course home directory permission in Bridelin for all courses at one time.
 */
public class BulkCourseHDPermissionUpdateTool extends ContentAreaPopulationTool implements CommandLineTool
{
  private String _strRole;
  private String _strPermission;
  private String _strOperation;
  private boolean _isRecurse;
  

  public BulkCourseHDPermissionUpdateTool(String strRole, String strPermission, String strOperation, boolean isRecurse)
  {
    super();
    _strRole = strRole;
    _strPermission = strPermission;
    _strOperation = strOperation;
    _isRecurse = isRecurse;
  }

  public int run(Logger logger) throws Exception
  {
    if (!ContentSystemSettings.Area.Course.isAvailable())
    {
      printContentAreaAvailabilityErrorMsg(logger, COURSES_CONTENT_AREA, "course");
      return 1;
    }
    
    try
    {
      List<Course> courses = CourseDbLoader.Default.getInstance().loadAllCourses();
      // The first exception ends the loop, so courses after the failing one are not processed, and
      // run returns 1.
      for (Course course : courses)
      {
          CoursePermissionUpdateTool.updatePermissionOnCourseHomeFolder(course, _strRole, _strPermission, _strOperation, _isRecurse);
      }
    }
    catch(Exception ex)
    {
      logger.error(ex.getMessage());
      logger.error(ex);
      return 1;
    }

    return 0;
  }
  
  public static void main(String[] args)
  {
    String strRole = null;
    String strPermission = null;
    String strOperation = null;
    String strRecurse = null;   
         
    //parse the command line
    Getopt opt = new Getopt("Course Permission Update", args, "r:p:o:e:"); 
    // Each of -r, -p, -o and -e takes an argument. With opterr off, getopt prints nothing for bad
    // options, and the switch ignores any unlisted option.
    opt.setOpterr(false);
              
    int c = -1;
    while((c = opt.getopt()) != -1)
    {
      switch(c)
      {
        case 'r':
          strRole = opt.getOptarg();
          break;
        case 'p':
          strPermission = opt.getOptarg();
          break;
        case 'o':
          strOperation = opt.getOptarg();
          break;
        case 'e':
          strRecurse = opt.getOptarg();
          break;
      }
    }

    //check to see if all the parameters were specified
    List<String> errorMessages = new ArrayList<String>();
    if(StringUtil.isEmpty(strRole))
    {
      errorMessages.add("Enter a role");
    }
    if(StringUtil.isEmpty(strOperation))
    {
      errorMessages.add("Enter the operation that you wish to perform");
    }
    if(StringUtil.isEmpty(strRecurse))
    {
      errorMessages.add("Select if the operation should be recursive or not");
    }
    // The permission may be left out only when the operation is exactly "reset", compared
    // case-sensitively.
    if(StringUtil.isEmpty(strPermission) && !"reset".equals(strOperation))
    {
      errorMessages.add("Enter the permissions that you wish to set to");
    }   
    
    //print any errors and exit at this point
    if(!errorMessages.isEmpty())
    {
      // All missing-option messages are reported together, one per line, before exiting.
      BbSystemWrapper.println(StringUtil.join(errorMessages, "\n"));
      System.exit(1);
    }

    // Recursion is on only when -e is y in either case; any other value, such as yes, turns it
    // off.
    BulkCourseHDPermissionUpdateTool dct = new BulkCourseHDPermissionUpdateTool(strRole, strPermission, strOperation, "y".equalsIgnoreCase(strRecurse));
    CommandLine.runCommandLineTool(dct);  
  }

}
