/*
 * Command-line tool that creates one directory in the content system, given its path as the only
 * argument. It first checks that the directory's content area is enabled and returns 1 without
 * creating anything if it is not.
 */
package blackboard.cms.commandline;

import blackboard.cms.apis.DirectoryCreationException;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.db.logging.Logger;
import blackboard.util.BbSystemWrapper;

/**
 * Creates the given directory
 *
 */
public class DirectoryCreationTool extends ContentAreaPopulationTool implements CommandLineTool {

	private final String _dir;

	/**
	 * Constructor
	 * @param dir
	 */
	public DirectoryCreationTool(String dir) {
		_dir = dir;
	}

	/* (non-Javadoc)
	 * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
	 */
	public int run(Logger logger) throws Exception {
        if (!ContentAreaUtil.isContentAreaEnabled(_dir)) {
            printContentAreaAvailabilityErrorMsg(logger, "Could not create directory: \"" + _dir + "\" because its content area is currently unavailable.");
            return 1;
        }

		// A creation failure or an invalid path returns 1; other exceptions propagate to the
		// caller.
		try {
			DirectoryStructure.createDirectory(_dir);

		} catch (final DirectoryCreationException dce) {
			logger.error(dce.getMessage());
			logger.error(dce);
			return 1;
		}
		catch (final IllegalArgumentException iae) {
			logger.error("The directory path is not valid.");
			return 1;
		}
		return 0;
	}

	/**
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Only the first argument is read, as the directory path.
		if (!CommandLine.hasAllArgs(args, 1)) {
			BbSystemWrapper.println("You must provide the name of directory you wish to create.");
			System.exit(1);
		}

		final String dir = args[0];
		final DirectoryCreationTool dct = new DirectoryCreationTool(dir);
		CommandLine.runCommandLineTool(dct);
	}
}
