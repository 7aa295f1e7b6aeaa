// Stand-in of the Bridelin storage server: the security manager of ordinary contexts: what the access-control entries
// grant to a principal, its groups or the public pseudo principals; the owner may do everything.
package com.bridelin.storageServer.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.impl.Access;

public class FileSystemStandardSecurityManager implements FileSystemSecurityManager6
{
  private static final FileSystemStandardSecurityManager INSTANCE = new FileSystemStandardSecurityManager();

  protected FileSystemStandardSecurityManager()
  {
  }

  public static FileSystemStandardSecurityManager getInstance()
  {
    return INSTANCE;
  }

  public boolean isEntryReadable(FileSystemEntry entry) throws BridelinException
  {
    return Access.isGranted(entry, entry.getAccessingUser(), Access.READ);
  }

  public boolean isEntryWriteable(FileSystemEntry entry) throws BridelinException
  {
    return Access.isGranted(entry, entry.getAccessingUser(), Access.WRITE);
  }

  public boolean isEntryDeleteable(FileSystemEntry entry) throws BridelinException
  {
    return Access.isGranted(entry, entry.getAccessingUser(), Access.DELETE);
  }

  public boolean isEntryPermissionable(FileSystemEntry entry) throws BridelinException
  {
    return Access.isGranted(entry, entry.getAccessingUser(), Access.ADMIN);
  }

  public boolean isEntryOwner(FileSystemEntry entry) throws BridelinException
  {
    return Access.isOwner(entry, entry.getAccessingUser());
  }

  /** True unless another principal holds a lock on the entry. */
  public boolean isEntryUnlocked(FileSystemEntry entry) throws BridelinException
  {
    return !Access.isLockedByOther(entry, entry.getAccessingUser());
  }

  public boolean isEntryReadable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return Access.isGranted(entry, principal, Access.READ);
  }

  public boolean isEntryWriteable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return Access.isGranted(entry, principal, Access.WRITE);
  }

  public boolean isEntryDeleteable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return Access.isGranted(entry, principal, Access.DELETE);
  }

  public boolean isEntryPermissionable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return Access.isGranted(entry, principal, Access.ADMIN);
  }

  /** The store sets no bandwidth limits. */
  public boolean verifyBandwidth(VirtualServer virtualServer, String directory, Context context)
  {
    return true;
  }
}
