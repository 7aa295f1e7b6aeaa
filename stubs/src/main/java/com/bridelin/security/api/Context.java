// Stand-in of the Bridelin storage server: the context a principal works in: one database transaction (ended by
// commitContext or rollbackContext), access checked by its file-system security manager.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

import java.util.Properties;

public interface Context
{
  UserBase getContextUser();

  Properties getProperties();

  VirtualServer getVirtualServer();

  ContextConfigData getContextConfigData();

  void commitContext() throws StorageServerException;

  void rollbackContext() throws StorageServerException;

  FileSystemSecurityManager6 getContextFileSystemSecurityManager6();

  void setFileSystemSecurityManager6(FileSystemSecurityManager6 securityManager);

  boolean isAdminSecurityManager();

  boolean isEntryReadable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryWriteable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryDeleteable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryPermissionable(FileSystemEntry entry) throws BridelinException;

  boolean isEntryReadable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryWriteable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryDeleteable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryPermissionable(FileSystemEntry entry, Principal principal) throws BridelinException;

  boolean isEntryOwner(FileSystemEntry entry) throws BridelinException;

  boolean isEntryUnlocked(FileSystemEntry entry) throws BridelinException;
}
