// Stand-in of the Bridelin storage server: decides what the principal of a context may do with an entry.
package com.bridelin.storageServer.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.FileSystemEntry;

public interface FileSystemSecurityManager6
{
  /** The checks for the user of the context the entry was found in. */
  boolean isEntryReadable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryWriteable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryDeleteable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryPermissionable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryOwner(FileSystemEntry entry) throws BridelinException;

  boolean isEntryUnlocked(FileSystemEntry entry) throws BridelinException;

  /** The checks for another principal. */
  boolean isEntryReadable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryWriteable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryDeleteable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryPermissionable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean verifyBandwidth(VirtualServer virtualServer, String directory, Context context) throws BridelinException;
}
