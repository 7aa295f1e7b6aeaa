package blackboard.cms.commandline;

import blackboard.db.logging.Logger;

/**
 * A tool for running a focused piece of code from the command line.
 * <ul>
 * <li>The tool should be validated before being run. A call to hasAllArgs, for
 * example. will be sufficient in most cases.</li>
 * <li>The {@link CommandLine#runCommandLineTool(CommandLineTool)} method should be
 * used to execute the tool, in which case an exit code must be returned.</li>
 * <li>Any Exceptions thrown by the tool will cause <code>runCommandLineTool</code>
 * to finish with an exit code of 2.</li>
 * </ul>
 */
public interface CommandLineTool
{
    /**
     * This method runs the tool.
     *  
     * @return an int value for the exit code. A value of 0 indicates that the tool
     *         was executed successfully. A value of greater than 0 indicates that
     *         some error has occurred while the tool was being run.
     */
    public int run(Logger logger) throws Exception;
}
