package blackboard.cms.commandline;

import blackboard.db.logging.Logger;
import blackboard.db.logging.StreamLogger;
import blackboard.db.logging.TimestampLogger;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Entry-point helper shared by the tools' main methods; it always ends the JVM with System.exit.
 */
public class CommandLine
{
    /**
     * Execute <code>clt.run</code> with the appropriate Context. This method should be called
     * from the <code>main()</code> method of a class implementing {@link CommandLineTool}.
     *
     * @param clt The {@link CommandLineTool} to run.
     */
    public static void runCommandLineTool(CommandLineTool clt)
    {
        runCommandLineTool(clt, true);
    }

    /**
     * Execute <code>clt.run</code> with the appropriate Context. This method should be called
     * from the <code>main()</code> method of a class implementing {@link CommandLineTool}.
     *
     * @param clt The {@link CommandLineTool} to run.
     */
    public static void runCommandLineTool(CommandLineTool clt, boolean hideSystemOut)
    {
        // The logger wraps System.out before it may be replaced below, so tool logging still
        // reaches the console while other System.out output goes into an unread buffer.
        Logger logger = new TimestampLogger(new StreamLogger(System.out));

        if (hideSystemOut) {
            // This change should help keep output from printing to the console
            ByteArrayOutputStream  bos = new ByteArrayOutputStream();
            System.setOut(new PrintStream(bos));
        }

        ContextManager cm = null;
        int exitCode = 0;
        try
        {
            // Fake out the ContextManager:
            VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
            // Binds the context to the first virtual installation returned; an empty list throws
            // here and ends with exit code 2.
            VirtualInstallation vInst = (VirtualInstallation) vim.getAllVirtualInstallations().get(0);
            cm = ContextManagerFactory.getInstance();
            cm.setContext(vInst);

            exitCode = clt.run(logger);
        }
        catch (Exception e)
        {
            logger.error(e);
            // Exceptions escaping the tool map to 2, distinct from the 1 that tools return for
            // failures they handle.
            exitCode = 2;
        }
        finally {
            if (cm != null) {
                cm.releaseContext();
            }

            try
            {
                logger.close();
            } catch (IOException e) {
                // do nothing
            }
        }
        // Placed after the context is released and the logger closed, since exiting earlier would
        // skip both.
        System.exit(exitCode);
    }

    /**
     * Return true args is long enough and doesn't contain any empty elements.
     *
     * @param args The command-line arguments
     * @param n The minimum number of arguments expected
     * @return <code>true</code> if <code>args.length >= n && !args[i].trim().equals("")</code>
     */
    public static boolean hasAllArgs(String[] args, int n)
    {
        // Only the first n elements are checked; any further arguments may be blank.
        if (args.length < n)
        {
            return false;
        }

        for (int i = 0; i < n; i++)
        {
            if (args[i].trim().equals(""))
            {
                return false;
            }
        }
        return true;
    }
}
