/*
 * Command-line tool that sets a storage quota on one directory. main() turns the second argument
 * into a whole number of megabytes, and uses -1 for "NONE" or any negative number, before run()
 * applies it.
 */
package blackboard.cms.commandline;

import blackboard.cms.apis.DirectoryCreationException;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.db.logging.Logger;
import blackboard.util.BbSystemWrapper;

/**
 * Sets the quota on the given directory
 * 
 */
public class DirectoryQuotaTool implements CommandLineTool {

	private final String _path;
	private final long _quota;

	/**
	 * Constructor
	 * @param path
	 * @param quota
	 */
	public DirectoryQuotaTool(final String path, final long quota) {
		_path = path;
		_quota = quota;
	}

	/* (non-Javadoc)
	 * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
	 */
	public int run(Logger logger) throws Exception {

		try {
			DirectoryStructure.setDirectoryQuota(_path, _quota);
		} catch (final DirectoryCreationException e) {
			logger.error(e.getMessage());
			// A creation error is reported as exit code 2; any other exception propagates to the
			// caller.
			return 2;
		}

		return 0;
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		long quota = -1;

		if (!CommandLine.hasAllArgs(args, 2)) {
			BbSystemWrapper.println("You must provide the path and a quota in MB or the value 'NONE'.");
			System.exit(1);
		}

		final String path = args[0];
		final String strQuota = args[1];
		// "NONE" is matched case-insensitively, and both it and negative values such as "-5"
		// become -1.
		if (strQuota.equalsIgnoreCase("NONE")) {
			quota = -1;
		} else {
			try {
				quota = Long.parseLong(strQuota);
				if (quota < 0) {
					quota = -1;
				}
			} catch (final NumberFormatException nfe) {
				// Non-integer input such as "10.5" or "10MB" ends the program with exit code 1
				// before any quota is set.
				BbSystemWrapper.println("The quota must be an integer (in MB) or the value 'NONE'.");
				System.exit(1);
			}
		}

		final DirectoryQuotaTool dqt = new DirectoryQuotaTool(path, quota);
		CommandLine.runCommandLineTool(dqt);
	}
}
