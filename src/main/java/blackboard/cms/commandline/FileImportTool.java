package blackboard.cms.commandline;

import blackboard.cms.apis.FileImport;
import blackboard.db.logging.Logger;
import blackboard.util.BbSystemWrapper;

import com.bridelin.storageServer.api.NoSuchParentDirectoryException;

/**
 * This tool imports the contents of a directory into the given destination.
 * 
 */
public class FileImportTool implements CommandLineTool {

	private final String _source;
	private final String _dest;
	/**
	 * Holds the failure count from the most recent import.
	 */
	private int _errorCount;

	/**
	 * Constructor
	 * 
	 * @param source
	 *        a string representing the path to a file system directory
	 * @param dest
	 *        a string representing the destination path
	 */
	public FileImportTool(final String source, final String dest) {
		_source = source;
		_dest = dest;
		_errorCount = 0;
	}

	/* (non-Javadoc)
	 * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
	 */
	public int run(Logger logger) throws Exception {
		try {
			// importFiles returns the number of failed files, and any count above 0 gives exit
			// code 1.
			_errorCount = FileImport.importFiles(_source, _dest, logger.stream());
			if (_errorCount > 0) {
				logger.error(_errorCount + " error(s) occurred.");
				return 1;
			}
		} catch (RuntimeException e) {
			// A missing destination parent arrives wrapped in a RuntimeException and is unwrapped
			// to exit code 2. Every other runtime exception is rethrown.
			if ((e.getCause() != null) && (e.getCause() instanceof NoSuchParentDirectoryException)) {
				final NoSuchParentDirectoryException nspde = (NoSuchParentDirectoryException) e.getCause();
				logger.error(nspde.getMessage());
				logger.error(nspde);
				return 2;
			}
			throw e;
		}
		return 0;
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(final String[] args) {

		if (!CommandLine.hasAllArgs(args, 2)) {
			BbSystemWrapper.println("ERROR: You must provide source and destination path");
			System.exit(1);
		}

		final String source = args[0];
		final String dest = args[1];
		final FileImportTool fit = new FileImportTool(source, dest);
		CommandLine.runCommandLineTool(fit);
	}
}
