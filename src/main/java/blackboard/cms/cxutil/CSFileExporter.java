package blackboard.cms.cxutil;

import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSDirectory;
import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.DuplicateFileException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.export.FileExporter;
import blackboard.util.export.FileExporterException;

import com.bridelin.security.api.Context;

import java.io.File;
import java.util.List;

/**
 * Helper class to manage FileExporter extensions and exports files
 * to specific locations in the Content System.
 */
public class CSFileExporter
{
  /**
   * Registry id under which the FileExporter extension is looked up; export depends on an
   * extension being registered under exactly this id.
   */
  private static final String FILE_EXPORTER_EXTENSION = "blackboard.bridelin.csFileExporter";

  public static final int MAX_BRIDELIN_PATH_LENGTH = 400;

  /**
   * This method is used to export the file to the Content System using the
   * registered FileExporter extension. Existing files are not overwritten.
   * 
   * @param destDir
   *          Directory to export this file to
   * @param destFilename
   *          file name to use in the Content System
   * @param fileToExport
   *          Source file to export
   * @return the list returned by the FileExporter extension
   * @throws FileExporterException
   *           If an error occurs during exporting the file
   */
  public static List<String> export(String destDir, String destFilename, File fileToExport) throws FileExporterException
  {
    // now the actual export
    FileExporter exporter = (FileExporter)ExtensionRegistryFactory.getInstance().getExtension(FILE_EXPORTER_EXTENSION);
    // The trailing false matches the no-overwrite contract documented above.
    return exporter.exportFile(destDir, destFilename, fileToExport, false);
  }

  /**
   * Creates a directory in the Content System. <strong>Note:</strong> At this
   * the parent directory must exist <i>prior</i> to the method being called.
   * For example, if the directory /a/b/c.dir is given as
   * destinationDirectory, the directories <i>a</i> and <i>b</i> need to exist.
   * 
   * @param destinationDirectory
   *          parent directory of the new directory
   * @param dirName
   *          name of the new directory
   * @return the CSDirectory reference object of the created directory.
   * @throws FileExporterException
   */
  public static CSDirectory createDir(final String destinationDirectory, final String dirName) throws FileExporterException
  {
    // Bridelin context objects.
    CSDirectory directory = null;
    CSContext csCtx = null;
    Context ctx = null;

    try
    {
      // The security manager override must be undone on every path, so release and restore both
      // sit in the finally block rather than here.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      csCtx = CSContext.getContext(ctx);
      directory = csCtx.createDirectory(destinationDirectory, dirName);
    }
    catch (CSFileSystemException e)
    {
      // csCtx is still null if the failure came before CSContext.getContext returned, in which
      // case there is nothing to roll back.
      if (null != csCtx)
      {
        csCtx.rollback();
      }
      // Duplicates are found by walking the cause chain, so callers can tell a name clash apart
      // from other failures through Type.DuplicateFile.
      if (isDuplicateFileException(e))
      {
        throw new FileExporterException(FileExporterException.Type.DuplicateFile, "File(s) already exist.", e);
      }
      else
      {
        throw new FileExporterException("Exception occured when exporting to Content System", e);
      }
    }
    catch (Exception e)
    {
      // Any other failure is rolled back the same way but reported as a generic export error.
      if (null != csCtx)
      {
        csCtx.rollback();
      }
      throw new FileExporterException("Exception occured when exporting to Content System", e);
    }
    finally
    {
      // Runs on success and failure alike: the context is released first, then the security
      // manager is restored.
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    // Reached only on success; every failure path above throws.
    return directory;
  }

  /**
   * 
   * This is a skinny wrapper around CSFileExporter.export(). This method copies
   * the file from the local filesystem into the CS filesystem.
   * 
   * @param fileToCopy
   * @param destDir
   * @param destFilename
   * @return @see export
   * @throws FileSystemException
   */
  public static List<String> copyLocalFileToCS(File fileToCopy, String destDir, String destFilename) throws FileSystemException
  {
    try
    {
      return export(destDir, destFilename, fileToCopy);
    }
    catch (FileExporterException e)
    {
      // Only DuplicateFile maps to DuplicateFileException. Message and cause are carried over and
      // the FileExporterException wrapper itself is dropped.
      if(e.getType().equals(FileExporterException.Type.DuplicateFile))
      {
        throw new DuplicateFileException(e.getMessage(), e.getCause());
      }
      else
      {
        throw new FileSystemException(e.getMessage(), e.getCause());
      }
    }
  }
  
  /**
   * Identifies whether the throwable or one of its causes was thrown because of a duplicate file name.
   * The duplicate exceptions may be of different {@link Throwable throwable} types, so the class names are checked instead of casting to DuplicateFileException.
   */
  public static boolean isDuplicateFileException(Throwable throwable)
  {
    // Null means no match, which also ends the recursion at the bottom of the cause chain.
    if(null == throwable)
    {
      return false;
    }
    
    // Substring match on the class name, so DuplicateFileException matches, as does any other
    // class whose name contains "Duplicate".
    if(throwable.getClass().getName().contains("Duplicate"))
    {
      return true;
    }
    
    Throwable cause = throwable.getCause();
    // The identity check stops a cause that points back to its own throwable from recursing
    // forever.
    if(null != cause && cause != throwable)
    {
      return isDuplicateFileException(cause);
    }
    
    return false;
  }
}
