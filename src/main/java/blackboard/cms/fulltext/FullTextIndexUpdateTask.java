/*
 * Runs a timer task that rebuilds the content system's full-text search index once a day, during a
 * configured hour, for a configured length of time. On each tick, runTask does nothing unless the
 * content system is enabled. needsRefresh then decides whether a run is due from the configured
 * hour, the configured duration and the last recorded start time. The no-argument
 * refreshFullTextIndex reads the duration in minutes and turns it into milliseconds. The overload
 * turns that back into minutes, reindexes, and records the start, status and finish of the run
 * through CSConfig, which needsRefresh reads on later ticks.
 */
package blackboard.cms.fulltext;

import blackboard.cms.util.CSConfig;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.FileUtil;

import com.bridelin.storageServer.admin.api.Parameter;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.search.content.ContentSearch2;
import com.bridelin.storageServer.api.search.content.index.SearchIndex2;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class FullTextIndexUpdateTask extends VISpecificTimerTask
{
  private static final String _STATUS_IN_PROGRESS = "status.inprogress";
  private static final String _STATUS_COMPLETED_SUCCESSFULLY = "status.completedsuccessfully";
  private static final String _STATUS_EXITED_WITH_ERROR = "status.exitedwitherror";

  /**
   * Gets the registered task name.
   *
   * @return registered task name
   */
  @Override
  protected String getRegisteredTaskName()
  {
    return "cs.fulltext.index.update";
  }

  /**
   * This period is in milliseconds. Returns the registration period for this task.
   *
   * @return registration period for this task in milliseconds
   */
  @Override
  protected long getRegisterTaskPeriod()
  {
    // 60 * 1000 * 10 = 600,000 ms, so the task is polled every ten minutes; needsRefresh decides
    // which of those polls actually rebuilds.
    return (Long)(60 * 1000 * 10L);
  }

  /**
   * Gets called everytime the timer triggers. Implementing class implements its timer tasks
   * functionality in this method.
   */
  public void runTask()
  {
    if (!ContentSystemServiceExFactory.getInstance().isContentSystemEnabled())
    {
      return;
    }

    // Failures from the check or the rebuild are only logged here and not propagated out of
    // runTask.
    try
    {
      if (needsRefresh())
      {
        refreshFullTextIndex();
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error refreshing FullTextIndex data.", e);
    }
  }

  /**
   * Rebuilds the full-text index.
   * 
   * @param runTime maximum run time in milliseconds
   * @throws Exception
   */
  public static void refreshFullTextIndex(int runTime) throws Exception
  {
    try
    {
      
      // The start time is stored before any work is done, so a run that fails still counts as
      // started when needsRefresh checks later polls in the same hour.
      CSConfig.setFullText_LastRunStarted(Calendar.getInstance());
      CSConfig.setFullText_LastRunStatus(_STATUS_IN_PROGRESS);

      Parameter l_indexLocationParam = Parameters.getGlobalParameter(Parameters.INDEX_LOCATION);
      String l_indexLoc = l_indexLocationParam.getValue();

      createIndex(l_indexLoc);

      ContentSearch2 search = (ContentSearch2) Class.forName(Parameters.getContentSearchClass()).newInstance();
      SearchIndex2 searchIndex = (SearchIndex2) search.getSearchIndex();

      // Converts milliseconds to whole minutes and drops any remainder, so 5,400,000 becomes 90;
      // the -1 passed for an unlimited duration stays -1.
      if (runTime >= 0)
      {
        runTime = runTime / (60 * 1000);
      }

      try 
      {
        // The run time, in minutes or -1, goes in as the third argument; the other arguments are
        // fixed values.
        searchIndex.reindex(0, null, runTime, null, null, 5, true, 10);

      }
      catch (Throwable e)
      {
        // If the first attempt fails in any way, the whole index directory is deleted and
        // recreated empty, and one more full reindex is tried; a failure there reaches the outer
        // catch.
        LogServiceFactory.getInstance().logError("Initial reindex attempt failed, deleting index and starting over", e);
        FileUtil.delete(new File(l_indexLoc));

        createIndex(l_indexLoc);

        // recreate 
        searchIndex.reindex(0, null, runTime, null, null, 5, true, 10);
        
        ExceptionUtil.checkForThreadDeath(e);
      }

      // Reached only when either the first attempt or the retry finished without throwing.
      CSConfig.setFullText_LastRunStatus(_STATUS_COMPLETED_SUCCESSFULLY);
    }
    catch (Throwable e)
    {
      // Any Throwable marks the run as failed and is rethrown wrapped in a checked Exception; the
      // finally block stamps the finish time on both the success and the failure paths.
      CSConfig.setFullText_LastRunStatus(_STATUS_EXITED_WITH_ERROR);
      ExceptionUtil.checkForThreadDeath(e);
      throw new Exception(e);
    }
    finally
    {
      CSConfig.setFullText_LastRunFinished(Calendar.getInstance());
    }
  }

  /**
   * Treats the stored duration as minutes, so "120" becomes 7,200,000 ms and any negative value
   * becomes -1; text that is not an integer is reported as a RuntimeException instead.
   */
  public static void refreshFullTextIndex() throws Exception
  {
    try 
    {
      String duration = CSConfig.getFullText_Duration();
      int runTime = Integer.parseInt(duration);
      if (runTime < 0)
      {
        runTime = -1;
      }
      else
      {
        runTime = (runTime * 60) * 1000;
      }

      refreshFullTextIndex(runTime);

    } 
    catch (NumberFormatException e) 
    {
      throw new RuntimeException("Duration is corrupted, not stored in parsable format as integer.");
    }
  }

  /**
   * Returns true only during the configured hour, and only if no start is recorded or the last
   * start is before today's hour mark. With hour 2, a 02:10 poll after a start at 02:10 yesterday
   * returns true; once this run starts, the 02:20 poll returns false.
   */
  public static boolean needsRefresh() throws Exception
  {

    boolean needsRefresh = false;

    // no need to run if it should never run
    if (CSConfig.getFullText_Duration().equals("0"))
    {
      return false;
    }
    Calendar lastRunStarted = CSConfig.getFullText_LastRunStarted();
    Calendar now = Calendar.getInstance();
    Calendar todaysRunTime = Calendar.getInstance();
    int runHour = 0;
    try
    {
      // An hour that cannot be parsed leaves runHour at 0, so the run falls in the midnight hour.
      runHour = Integer.parseInt(CSConfig.getFullText_Hour());
    }
    catch (NumberFormatException e)
    {
    }

    todaysRunTime.set(Calendar.HOUR_OF_DAY, runHour);
    todaysRunTime.set(Calendar.MINUTE, 0);
    todaysRunTime.set(Calendar.SECOND, 0);
    todaysRunTime.set(Calendar.MILLISECOND, 0);

    // Outside the run hour the result is always false, whatever the last start time was.
    if (now.get(Calendar.HOUR_OF_DAY) == runHour)
    {
      needsRefresh = lastRunStarted == null ? true : lastRunStarted.before(todaysRunTime);
    }

    return needsRefresh;
  }

  /**
   * These getters expose the status strings that refreshFullTextIndex stores with
   * setFullText_LastRunStatus.
   */
  public static String getInProgressKey()
  {
    return _STATUS_IN_PROGRESS;
  }

  public static String getCompletedSuccessfullyKey()
  {
    return _STATUS_COMPLETED_SUCCESSFULLY;
  }

  public static String getInExitedWithErrorKey()
  {
    return _STATUS_EXITED_WITH_ERROR;
  }

  /**
   * Creates the directory and any missing parents; an existing path is accepted as it is, without
   * checking that it is a directory.
   */
  private static void createIndex(String p_indexLocation) throws IOException
  {
    File l_indexLoc = new File(p_indexLocation);
    if (!l_indexLoc.exists()) {
      if (l_indexLoc.mkdirs() == false)
        throw new IOException("Could not create index dir " + p_indexLocation);
    }
  }
}
