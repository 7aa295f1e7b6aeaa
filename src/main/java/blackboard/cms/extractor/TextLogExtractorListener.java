/*
 * Sends the same extraction events to a supplied Logger at info level, using the "cs_extractor"
 * bundle messages with a two-space indent. Dashed lines mark the start and end of the extraction
 * and the start of each area. No timing or other state is kept beyond the logger and the bundle.
 */
package blackboard.cms.extractor;

import blackboard.db.logging.Logger;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public class TextLogExtractorListener implements FileExtractorListener
{

  @Override
  public void extractionStarted(CourseFileExtractor cfe)
  {
    // The extractor argument is not used; only a separator line is logged.
    _logger.info("------------------------------");  //$NON-NLS-1$
  }

  @Override
  public void extractionFinished()
  {
    _logger.info("------------------------------");  //$NON-NLS-1$
  }

  @Override
  public void fileAdded(String path, String fileName)
  {
    // The directory path and the name are joined with "/" into the single argument of the message.
    String logText = _extractorBundle.getString("extract.log.file.added", new String[] { path + "/" + fileName }); //$NON-NLS-1$
    _logger.info("  " + logText);
  }

  @Override
  public void directoryAdded(String path, String dirName)
  {
    String logText = _extractorBundle.getString("extract.log.directory.added", new String[] { path + "/" + dirName }); //$NON-NLS-1$
    _logger.info("  " + logText);
  }

  @Override
  public void fileRenamed(String path, String oldFileName, String newFileName)
  {
    // The old name, the new name and the path are passed in that order; the bundle template
    // decides where each one appears.
    String logText = _extractorBundle.getString("extract.log.file.renamed"
        ,new String[] { oldFileName, newFileName , path} );
    _logger.info("  " + logText);
  }

  @Override
  public void directoryRenamed(String path, String oldDirName, String newDirName)
  {
    String logText = _extractorBundle.getString("extract.log.directory.renamed"
        ,new String[] { oldDirName, newDirName , path} );
    _logger.info("  " + logText);
  }

  @Override
  public void areaStarted(String areaName)
  {
    // The shorter dashed line marks the start of an area, set apart from the longer one used for
    // the whole extraction.
    _logger.info("--------------------"); //$NON-NLS-1$
    _logger.info(areaName);
  }

  /**
   * Nothing is logged here because this listener keeps no area timing.
   */
  @Override
  public void areaFinished(String areaName)
  {
  }

  @Override
  public void errorAddingFile(String path, String fileName, String message)
  {
    String logText = _extractorBundle.getString("extract.log.error.adding.file"
        , new String[] { path + "/" + fileName , message } );
    _logger.info("  " + logText);
  }

  @Override
  public void errorAddingDirectory(String path, String dirName, String message)
  {
    String logText = _extractorBundle.getString("extract.log.error.adding.directory"
        , new String[] { path + "/" + dirName, message } );
    _logger.info("  " + logText);
  }

  @Override
  public void statusMessage(String msg)
  {
    _logger.info("  " + msg);
  }

  /****************************************************************************
   * Member data
   ***************************************************************************/
  private final Logger _logger;
  
  private final BbResourceBundle _extractorBundle;
  
  /**
   * The logger is supplied by the caller, and the bundle is looked up once here.
   */
  public TextLogExtractorListener(Logger logger)
  {
    _logger = logger;
    BundleManager bundleManager = BundleManagerFactory.getInstance();
    _extractorBundle = bundleManager.getBundle("cs_extractor");  
  }
}
