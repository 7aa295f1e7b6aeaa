/*
 * Command-line entry point that collects course IDs and repairs each course through one shared
 * file processor. The IDs come either from the -s option, as a single ID, or from a feed file
 * given with -f. main validates the options and hands the built tool to the command-line runner.
 * run initializes the dedicated repair log before anything else. It then repairs the courses one
 * by one and reports each outcome both to the runner's logger and to the repair log.
 */
package blackboard.cms.commandline.miniwebsite;

import blackboard.cms.commandline.CommandLine;
import blackboard.cms.commandline.CommandLineTool;
import blackboard.db.logging.Logger;
import blackboard.util.BbSystemWrapper;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import gnu.getopt.Getopt;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Command-Line tool used to repair resource links within course html files. It goes through the
 * course file system and if there is a reference to a file within the course system, it replaces
 * the url with a relative path.
 */
public class RepairResourceLinksTool implements CommandLineTool {

  private File _feedFile;
  private String _courseId;
  private RepairResourceLinksFileProcesser _processor = new RepairResourceLinksFileProcesser();

  public RepairResourceLinksTool(File feedFile) {
    _feedFile = feedFile;
  }

  public RepairResourceLinksTool(String sourceCourseId) {
    _courseId = sourceCourseId;
  }

  /**
   * Valid parameters are feedFile (-f) and courseId (-s).
   * 
   * @param args Arguments passed to the application
   */
  public static void main(String[] args) {
    String feedFilePath = null;
    String courseId = null;

    Getopt opt = new Getopt("RepairResourceLinksTool", args, "f:s:");
    // This suppresses Getopt's own error output, and unknown options fall to the default branch
    // and are ignored.
    opt.setOpterr(false);

    int c = -1;
    while ((c = opt.getopt()) != -1) {
      switch (c) {
        case 'f':
          feedFilePath = opt.getOptarg();
          break;
        case 's':
          courseId = opt.getOptarg();
          break;
        default:
          break;
      }
    }

    // When neither option is given, the tool prints a hint and exits with status 1.
    if (StringUtil.isEmpty(feedFilePath) && StringUtil.isEmpty(courseId)) {
      String msg = "To run the Repair Resource Links tool you must specify either the feedfile or "
          + "courseId";
      BbSystemWrapper.println(msg);
      System.exit(1);
    }

    RepairResourceLinksTool createResourceLinksTool = null;

    // A feed file takes precedence, so when both -f and -s are given the course ID is ignored.
    if (StringUtil.notEmpty(feedFilePath)) {
      File feedFile = new File(feedFilePath);

      if (!FileUtil.exists(feedFile)) {
        BbSystemWrapper.println("Could not find feed file. Please check " + feedFilePath + " exists");
        System.exit(1);
      }
      else {
        createResourceLinksTool = new RepairResourceLinksTool(new File(feedFilePath));
      }

    }
    else {
      createResourceLinksTool = new RepairResourceLinksTool(courseId);
    }

    CommandLine.runCommandLineTool(createResourceLinksTool);
  }

  private Set<String> getUserInput() {
    Set<String> inputList = new HashSet<String>();

    if (_feedFile != null) {
      // The parser's result may be null or empty, and run treats both as no input.
      inputList = RepairResourceLinksFeedFileParser.initUserInputFromFeedFile(_feedFile);
    }
    else {
      inputList.add(_courseId);
    }
    return inputList;
  }

  @Override
  public int run(Logger logger) throws Exception {
    try {
      // This must come before every logInfo or logError call; otherwise the repair logger finds no
      // configured log and drops the messages.
      RepairResourceLinksLogger.initializeLogging();
      RepairResourceLinksLogger.getInstance().logInfo("Begin repair process...");

      Set<String> inputList = getUserInput();

      if (null == inputList || inputList.isEmpty()) {
        logger.info("No input found");
        RepairResourceLinksLogger.getInstance().logError("No user input found.");
        return 1;
      }

      // The IDs come from a Set, so a course listed twice in the feed file is repaired once.
      for (String courseId : inputList) {
        // A failure in one course is logged and skipped so the remaining courses still run, and
        // the method still returns 0 afterwards.
        try {
          _processor.repairCourse(courseId);
        }
        catch (Exception e) {
          logger.error("( " + courseId + " ): " + e.getMessage());
          String msg = "Exception occurred while repairing resource links for courseId: " + courseId;
          RepairResourceLinksLogger.getInstance().logError(msg, e);
        }
      }

      logger.info("Repair resource links process completed.");
      RepairResourceLinksLogger.getInstance().logInfo("Repair resource links process completed");
      return 0;
    }
    catch (Exception e) {
      String msg = "An exception occurred. Please check logs/repair-resource-links/repair-resource-links-tool.log for details";
      logger.error(msg);
      RepairResourceLinksLogger.getInstance().logError("Exception occured.", e);
      return 1;
    }
  }
}
