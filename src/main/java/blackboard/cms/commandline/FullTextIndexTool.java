package blackboard.cms.commandline;

import blackboard.cms.fulltext.FullTextIndexUpdateTask;
import blackboard.db.logging.Logger;
import blackboard.util.BbSystemWrapper;

import com.bridelin.storageServer.admin.api.Parameter;
import com.bridelin.storageServer.api.Parameters;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;

/**
 * Implements command line commands to update or unlock the Full Text Search Index.
 *
 */
public class FullTextIndexTool implements CommandLineTool
{

  private final int _action;
  /** Action to release the Lucene lock on the index */
  private static final int UNLOCK = 1;
  /** Action to refresh the full text index */
  private static final int UPDATE = 2;
  /** The number of milliseconds to run this tool, or -1 for no limit. */
  private int _millisToRun;

  /**
   * Creates the full text indexing utility tool.
   *
   * @param action The action for this tool to take.
   */
  public FullTextIndexTool(int action)
  {
    _action = action;
    _millisToRun = -1;
  }

  /** Command line interface method */
  public int run(Logger logger) throws Exception
  {
    Parameter l_indexLocationParam = Parameters.getGlobalParameter(Parameters.INDEX_LOCATION);
    String l_indexLoc = l_indexLocationParam.getValue();
    // Lucene looks for its lock files in this directory, so it must be set before any index access
    // for UNLOCK to find the lock it is meant to remove.
    System.setProperty("org.apache.lucene.lockdir", l_indexLoc);
    // Runs for both actions, so a missing index directory is created first; if that fails, the
    // IOException stops the run before any action.
    createIndex(l_indexLoc);

    if (_action == UNLOCK)
    {
      FSDirectory fsd = FSDirectory.getDirectory(l_indexLoc);
      IndexWriter.unlock(fsd);
    }
    else if (_action == UPDATE)
    {
      FullTextIndexUpdateTask.refreshFullTextIndex(_millisToRun);
    }

    return 0;
  }

  /** Main method to run the utility from the command line */
  public static void main(String[] args)
  {
    if (!CommandLine.hasAllArgs(args, 1)
        || (!args[0].equalsIgnoreCase("UPDATE") && !args[0].equalsIgnoreCase("UNLOCK")))
    {
      BbSystemWrapper.println("  Please specify an action of either 'UPDATE' or 'UNLOCK'.");
      System.exit(1);
    }

    // Set up the tool with the command that is requested
    FullTextIndexTool ftit = null;
    if (args[0].equalsIgnoreCase("UPDATE"))
    {
      ftit = new FullTextIndexTool(UPDATE);
      if (args.length > 1 && args[1].length() > 0)
      {
        try
        {
          // The optional second argument is a run time in minutes
          int runTime = Integer.parseInt(args[1]);
          if (runTime >= 0)
          {
            // Minutes to milliseconds, e.g. 30 becomes 1,800,000.
            ftit._millisToRun = runTime * 60 * 1000;
          } else
          {
            // A negative run time means no limit, the same as the constructor default.
            ftit._millisToRun = -1;
          }
        } catch (NumberFormatException e)
        {
          // An unparseable run time is only reported; the tool still runs with no limit.
          BbSystemWrapper.println("ERROR: " + e.getMessage());
        }
      }
    }
    else if (args[0].equalsIgnoreCase("UNLOCK"))
    {
      ftit = new FullTextIndexTool(UNLOCK);
    }

    if (ftit != null)
    {
      CommandLine.runCommandLineTool(ftit, false);
    }
    
  }

  /**
   * Creates the Lucene index directory if it does not already exist.
   *
   * @throws IOException if the directory could not be created
   */
  private static void createIndex(String p_indexLocation) throws IOException
  {
    File l_indexLoc = new File(p_indexLocation);

    if(!l_indexLoc.exists())
    {
      if(!l_indexLoc.mkdirs())
      {
        throw new IOException("Could not create index dir " + p_indexLocation);            
      }
    }
  }
}
