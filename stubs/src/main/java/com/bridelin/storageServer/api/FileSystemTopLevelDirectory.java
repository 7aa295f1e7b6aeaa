// Stand-in of the Bridelin storage server: a new top-level directory ("/courses").
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class FileSystemTopLevelDirectory
{
  private final VirtualServer _virtualServer;
  private final String _name;

  FileSystemTopLevelDirectory(VirtualServer virtualServer, String name)
  {
    _virtualServer = virtualServer;
    _name = name;
  }

  /** The directory itself, found in the given context (locked for update with lock). */
  public FileSystemDirectory getFileSystemDirectory(boolean lock, Context context) throws BridelinException
  {
    return (FileSystemDirectory) Store.load(Store.impl(context), _virtualServer.getName(), _name, lock);
  }
}
