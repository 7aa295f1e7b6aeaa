/*
 * Recursively uploads the course's ppg/cc conversion folder to the public content system under the
 * same relative path, decoding folder names on the way. The SCORM package subfolder is skipped,
 * each entry's failure is logged by name, and emptied folders are pruned after each level.
 */
package blackboard.cms.mover;

import blackboard.util.FileUtil;

import java.io.File;

public class PpgFileMover extends FileMover
{
  private static final String SCORM_PACKAGE_SUBFOLDER = "Imported_Resources/SCORM";
  private static final String PPG_CC_DIR = "ppg/cc";
  protected static final String PPG_CC_SOURCE_DIR = PPG_CC_DIR;
  protected static final String PPG_CC_OUTPUT_FOLDER = PPG_CC_DIR;
  private File _scormDir;

  protected void moveFiles() throws Exception
  {
    // Compared by equals, so only this exact folder is skipped and its subtree is never visited.
    _scormDir = new File(getPpgCourseConversionDir(), SCORM_PACKAGE_SUBFOLDER);
    movePpgFiles(getPpgCourseConversionDir(), "");
  }

  private void movePpgFiles(File ppgDir, String csSubDir) throws Exception
  {
    if (!ppgDir.isDirectory())
    {
      return;
    }
    for (File fileToCopy : ppgDir.listFiles())
    {
      try
      {
        if (!fileToCopy.equals(_scormDir))
        {
          // Empty directories fall through to the else branch and are passed to the public move
          // like files.
          if (fileToCopy.isDirectory() && !FileUtil.isDirectoryEmpty(fileToCopy))
          {
            String decodedName = FileUtil.decodeFileName(fileToCopy.getName());
            // The subpath grows one decoded segment per level, e.g. "/img" then "/img/icons".
            movePpgFiles(fileToCopy, csSubDir + "/" + decodedName);
          }
          else
          {
            moveFileToPublicFolder(fileToCopy, PPG_CC_OUTPUT_FOLDER + "/" + csSubDir);
          }
        }
      }
      catch (Exception ex)
      {
        // Per-entry catch lets one failing file or folder leave its siblings unaffected.
        logError(ex, "error.move.ppg.allfiles.msg", fileToCopy.getName());
      }
    }
    // Pruned after all children, so folders emptied by the moves are removed bottom-up.
    deleteEmptyDirectories(ppgDir);
  }
}
