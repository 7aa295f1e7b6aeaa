// Stand-in of the Bridelin storage server: the security manager of administrator contexts: the context user may
// do everything (the checks for other principals stay the standard ones).
package com.bridelin.storageServer.security.api;

import com.bridelin.storageServer.api.FileSystemEntry;

public class FileSystemAdminSecurityManager extends FileSystemStandardSecurityManager
{
  private static final FileSystemAdminSecurityManager INSTANCE = new FileSystemAdminSecurityManager();

  public static FileSystemAdminSecurityManager getInstance()
  {
    return INSTANCE;
  }

  @Override
  public boolean isEntryReadable(FileSystemEntry entry)
  {
    return true;
  }

  @Override
  public boolean isEntryWriteable(FileSystemEntry entry)
  {
    return true;
  }

  @Override
  public boolean isEntryDeleteable(FileSystemEntry entry)
  {
    return true;
  }

  @Override
  public boolean isEntryPermissionable(FileSystemEntry entry)
  {
    return true;
  }

  @Override
  public boolean isEntryUnlocked(FileSystemEntry entry)
  {
    return true;
  }
}
