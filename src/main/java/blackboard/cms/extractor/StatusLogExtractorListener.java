/*
 * Builds a readable extraction report in memory and saves it as a text file beside the extracted
 * course files. extractionStarted stores the extractor, prints a header with the start time,
 * course id and destination, and starts the total timer. The per-file, per-directory, error and
 * status callbacks each add one line, indented by four spaces. areaStarted and areaFinished time
 * each area using shared fields. extractionFinished adds the total time and writes the whole
 * buffer to the destination through a repository context, committing on success and rolling back
 * otherwise. extractionStarted must run first, because extractionFinished reads the extractor it
 * stores.
 */
package blackboard.cms.extractor;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import com.bridelin.security.api.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class StatusLogExtractorListener implements FileExtractorListener
{

  @Override
  public void extractionStarted(CourseFileExtractor cfe)
  {
    // Kept for extractionFinished, which needs the destination path and the run-as-admin flag from
    // it.
    _cfe = cfe;
    // Formats the current time with the locale captured in the constructor.
    _pwLog.println(_extractorBundle.getString("extract.log.started", _locale.formatDateTime(new Date())));
    // display the course id
    String[] formatObjs = { cfe.getCourse().getCourseId()};
    _pwLog.println("  " + _extractorBundle.getString("extract.log.course.id", formatObjs));
    // display the destination path
    String[] formatObjs2 = { cfe.getDestinationLocation()};
    _pwLog.println("  " + _extractorBundle.getString("extract.log.destination.path", formatObjs2));
    _pwLog.println();
    // The start time is taken after the header is printed, so header formatting is not counted in
    // the total.
    _totalStartTime = System.currentTimeMillis();
  }

  @Override
  public void extractionFinished()
  {
    _totalEndTime = System.currentTimeMillis();
    String logCompletedFormatString = _extractorBundle.getString("extract.log.completed.in.ms"
    		,new String[] { String.valueOf(_totalEndTime - _totalStartTime)} );
    _pwLog.println(logCompletedFormatString);
    // Save the log to the destination direction.
    String logFile = _extractorBundle.getString("extract.log.file.name");
    Context ctx = null;
    boolean commitSucceeded = false;
    // Read before the try block, so an extractionFinished call without an earlier
    // extractionStarted fails here with a null extractor.
    boolean runAsAdmin = _cfe.getRunAsAdmin();
    try
    {
      ctx = BridelinContextUtil.getContext();
      // The security override lets the log be saved even when the running user cannot write to the
      // destination.
      if (runAsAdmin)
        BridelinContextUtil.overrideSecurityManager(ctx);
      
      // Everything printed so far is read from the StringWriter and saved under the
      // bundle-supplied file name.
      BridelinFileSystemUtil.saveFileContent(_cfe.getDestinationLocation() // Destination Path
          ,logFile    // Log File name
          ,_swLog.toString()  // Contents of log
          ,ctx      // context
          ,BridelinFileSystemUtil.FileMime.TEXT_MIME // log file mime type
          ,false);
      ctx.commitContext();
      // The flag is set only after the commit returns, so a failed commit still leads to a
      // rollback in the finally block.
      commitSucceeded = true;
    }
    catch (Exception e)
    {
      // a failed save is rolled back below
    }
    finally
    {
      if (!commitSucceeded)
        BridelinContextUtil.rollbackContext(ctx);
      // Restoring the security manager here balances the override above, even when the save or the
      // commit threw.
      if (runAsAdmin)
        BridelinContextUtil.restoreSecurityManager(ctx);
    }
    
  }

  @Override
  public void fileAdded(String path, String fileName)
  {
    String logText = _extractorBundle.getString("extract.log.file.added", new String[] { path + "/" + fileName }); //$NON-NLS-1$
    _pwLog.println("    " + logText);
  }

  @Override
  public void directoryAdded(String path, String dirName)
  {
    String logText = _extractorBundle.getString("extract.log.directory.added", new String[] { path + "/" + dirName }); //$NON-NLS-1$
    _pwLog.println("    " + logText);
  }

  @Override
  public void fileRenamed(String path, String oldFileName, String newFileName)
  {
    String logText = _extractorBundle.getString("extract.log.file.renamed"
        ,new String[] { oldFileName, newFileName , path} );
    _pwLog.println("    " + logText);
  }

  @Override
  public void directoryRenamed(String path, String oldDirName, String newDirName)
  {
    String logText = _extractorBundle.getString("extract.log.directory.renamed"
        ,new String[] { oldDirName, newDirName , path} );
    _pwLog.println("    " + logText);
  }

  @Override
  public void areaStarted(String areaName)
  {
    // Only one start time is held, so areas must not overlap: a second areaStarted before
    // areaFinished resets the timer.
    _areaStartTime = System.currentTimeMillis();
    _pwLog.println("  " + areaName);
  }

  @Override
  public void areaFinished(String areaName)
  {
    _areaEndTime = System.currentTimeMillis();
    String logCompletedFormatString = _extractorBundle.getString("extract.log.completed.in.ms"
        ,new String[] { String.valueOf(_areaEndTime - _areaStartTime)} );
    // Each area's time is printed under its entries, followed by a blank line that separates it
    // from the next area.
    _pwLog.println("    [" + areaName + "]    : " + logCompletedFormatString);
    _pwLog.println();
  }

  @Override
  public void errorAddingFile(String path, String fileName, String message)
  {
    String logText = _extractorBundle.getString("extract.log.error.adding.file"
        ,new String[] { path + "/" + fileName , message} );
    _pwLog.println("    " + logText);
  }

  @Override
  public void errorAddingDirectory(String path, String dirName, String message)
  {
    String logText = _extractorBundle.getString("extract.log.error.adding.directory"
        ,new String[] { path + "/" + dirName , message} );
    _pwLog.println("    " + logText);
  }

  
  @Override
  public void statusMessage(String msg)
  {
    _pwLog.println("    " + msg);
  }

  /****************************************************************************
   * Member data
   ***************************************************************************/
  private final StringWriter _swLog = new StringWriter(); // Facilitates the generation of the log
  private final PrintWriter _pwLog = new PrintWriter(_swLog, true); // No need to call flush
  private CourseFileExtractor _cfe; // help to get the destination path
  private long _areaEndTime; // used to time the current area
  private long _areaStartTime; // used to time the current area
  private long _totalEndTime; // used to calc the total time for extraction
  private long _totalStartTime; // used to calc the total time for extraction

  private final BbResourceBundle _extractorBundle;
  private final BbLocale _locale;
  
  /**
   * The bundle and the locale are looked up once and reused for every line in the log.
   */
  public StatusLogExtractorListener()
  {
    BundleManager bundleManager = BundleManagerFactory.getInstance();
    _extractorBundle = bundleManager.getBundle("cs_extractor");    
    _locale = LocaleManagerFactory.getInstance().getLocale();
  }

}
