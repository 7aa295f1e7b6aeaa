/*
 * Stand-in of the course-management server's file exporter (puts local files into a file store).
 */
package blackboard.util.export;

import java.io.File;
import java.util.List;

public interface FileExporter
{
  /** Exports the contents of the folder into destDir; returns the URLs of what was made. */
  List<String> exportDirectory(String destDir, File dirToExport, boolean overwrite) throws FileExporterException;

  /** Exports the file as destDir/destFile; returns the URLs of what was made. */
  List<String> exportFile(String destDir, String destFile, File fileToExport, boolean overwrite)
      throws FileExporterException;
}
