package blackboard.cms.filesystem;

import blackboard.cms.util.CSExceptionUtil;
import blackboard.platform.api.PublicAPI;

import com.bridelin.storageServer.api.FileSystemFile;

import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * A File maintained in the CS filesystem
 * 
 * <p>
 * 
 * <b>Consumer Usage:</b>
 * 
 * CSFile can be obtained by getting an existing file from your CSContext
 * 
 * <pre>
 * CSContext csc = CSContext.getPublicContext();
 * CSFile f1 = csc.getCSFile(&quot;/d1/f1&quot;);
 * </pre>
 * 
 * 
 * @see CSEntry
 * @see CSContext
 * 
 */
@PublicAPI
public class CSFile extends CSEntry
{

  /**
   * Set file content type. See FileSystemFile.setFileContentType() for additional information.
   * 
   * @param mimeType
   *          New content type.
   */
  public void setFileContentType(String mimeType) throws CSFileSystemException
  {
    try
    {
      _fsf.setFileContentType(mimeType);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * Retrieve file content type. See FileSystemFile.getFileContentType() for more information
   * 
   * @return The mime type.
   */
  public String getFileContentType() throws CSFileSystemException
  {
    try
    {
      return _fsf.getFileContentType();
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * Retrieve file contents. see FileSystemFile.getFileContent() for additional information.
   * 
   * @param stream
   *          OutputStream to contain contents.
   * @throws CSFileSystemException
   */
  public void getFileContent(final OutputStream stream) throws CSFileSystemException
  {
    try
    {
      // The content read runs inside doPrivileged, so under a security manager it uses this code's
      // permissions rather than the caller's.
      AccessController.doPrivileged(new PrivilegedExceptionAction<FileSystemFile>()
      {
        @Override
        public FileSystemFile run() throws Exception
        {
          _fsf.getFileContent(stream);
          // The action's result is never used; null only satisfies the PrivilegedExceptionAction
          // signature.
          return null;
        }
      });
    } catch (Exception e)
    {
      // An exception thrown inside run() arrives here wrapped in PrivilegedActionException, and
      // that wrapper is what gets converted.
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /** package ctor */
  CSFile(FileSystemFile fsf, CSContext csContext)
  {
    // The same object is kept twice: in the base class as a FileSystemEntry, and here as a
    // FileSystemFile for the file-only calls.
    super(fsf, csContext);
    this._fsf = fsf;
  }

  /** backing fsf */
  private final FileSystemFile _fsf;

}
