// Stand-in of the Bridelin storage server: base of the content parsers; hands them the file's content as a local file.
package com.bridelin.storageServer.api.search.content.parsers;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ContentParserBase implements ContentParser
{
  private final FileSystemFile _file;
  private File _localFile;

  public ContentParserBase(FileSystemFile p_file)
  {
    _file = p_file;
  }

  /** The path of a local file holding the file's content (written on the first call, removed by close()). */
  public String getFile() throws IOException
  {
    if (_localFile == null)
    {
      File l_local = File.createTempFile("xyf-parse", ".tmp");
      OutputStream l_out = new FileOutputStream(l_local);
      try
      {
        _file.getFileContentWithoutClosing(l_out, 0, -1, true, false);
      }
      catch (BridelinException e)
      {
        l_out.close();
        l_local.delete();
        throw new IOException("Cannot read the content of " + _file.getName(), e);
      }
      l_out.close();
      _localFile = l_local;
    }
    return _localFile.getPath();
  }

  /** Removes the local copy of the content. */
  public void close()
  {
    if (_localFile != null)
    {
      _localFile.delete();
      _localFile = null;
    }
  }
}
