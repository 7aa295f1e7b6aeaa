// Stand-in of the Bridelin storage server: writes the answer to a browser's GET of a directory.
package com.bridelin.webdav.html.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystemDirectory;

public interface DirectoryHtml
{
  /** Writes the response for the directory and returns its HTTP status. */
  int print(FileSystemDirectory p_directory, BridelinServletContext p_context) throws BridelinException;
}
