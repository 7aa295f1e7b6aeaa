// Stand-in of the Bridelin storage server: a directory (also the root "/" and the top-level directories). A
// directory may have a quota (bytes of all versions of the files below it; -1: none) and a trash can.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;

import java.util.ArrayList;
import java.util.List;

public class FileSystemDirectory extends FileSystemEntry
{
  FileSystemDirectory(ContextImpl ctx, Store.Row row)
  {
    super(ctx, row);
  }

  @Override
  public long getEntrySize()
  {
    try
    {
      return getRow().type == Store.ROOT ? 0 : Store.usage(getStoreContext(), getRow());
    }
    catch (StorageServerException e)
    {
      throw new IllegalStateException("Cannot read the size of " + getName(), e);
    }
  }

  /** The entries in the directory (everything below it when recursive); with lock they are locked for update. */
  public FileSystemEntry[] getDirectoryContents(boolean recursive, boolean lock) throws BridelinException
  {
    List<FileSystemEntry> entries = Store.children(this, recursive, lock);
    return entries.toArray(new FileSystemEntry[entries.size()]);
  }

  /** The entries the context user may read. */
  public FileSystemEntry[] getReadableDirectoryContents(boolean recursive, boolean lock) throws BridelinException
  {
    List<FileSystemEntry> readable = new ArrayList<FileSystemEntry>();
    for (FileSystemEntry entry : Store.children(this, recursive, lock))
    {
      if (getStoreContext().isEntryReadable(entry))
      {
        readable.add(entry);
      }
    }
    return readable.toArray(new FileSystemEntry[readable.size()]);
  }

  /** Every entry below the directory that the context user may read. */
  public FileSystemEntry[] getFindableEntries() throws BridelinException
  {
    return getReadableDirectoryContents(true, false);
  }

  public int getNumberReadableImmediateChildren() throws BridelinException
  {
    return getReadableDirectoryContents(false, false).length;
  }

  /** The quota in bytes; -1 for none. */
  public long getDirectoryQuota()
  {
    return getRow().quota;
  }

  /** The bytes that may still be written below the directory (its quota and those above); Long.MAX_VALUE: no limit. */
  public long getAvailableDirectoryQuota() throws BridelinException
  {
    long available = Long.MAX_VALUE;
    for (String path = getName(); !"/".equals(path); path = FileSystemUtil.getParentFullName(path))
    {
      FileSystemEntry dir = Store.load(getStoreContext(), getRow().virtualServer, path, false);
      if (dir != null && dir.getRow().quota >= 0)
      {
        available = Math.min(available, Math.max(0, dir.getRow().quota - Store.usage(getStoreContext(), dir.getRow())));
      }
    }
    return available;
  }

  public boolean isDirectoryQuotaProtected()
  {
    return getRow().quotaProtected;
  }

  /** Sets the quota (-1: none); a quota-protected directory keeps its quota until the flag is cleared. */
  public void setQuota(long quota) throws BridelinException
  {
    if (getRow().quotaProtected)
    {
      throw new StorageServerException("The quota of " + getName() + " is protected");
    }
    update("quota", quota, Store.ADMIN);
    getRow().quota = quota;
  }

  public void changeQuotaProtectedFlag(boolean quotaProtected) throws BridelinException
  {
    update("quota_protected", Boolean.valueOf(quotaProtected), Store.ADMIN);
    getRow().quotaProtected = quotaProtected;
  }

  /** The path of the trash can deleted entries of this directory go to; "" for none. */
  public String getTrashcanPath()
  {
    return getRow().trashcan == null ? "" : getRow().trashcan;
  }

  public void changeTrashcan(String trashcanPath) throws BridelinException
  {
    String path = trashcanPath == null || trashcanPath.length() == 0 ? "" : FileSystemUtil.normalize(trashcanPath);
    update("trashcan_path", path, Store.WRITE);
    getRow().trashcan = path;
  }

  public void deleteAccessControlEntryRecursive(String principalID) throws BridelinException
  {
    removeAccessControlEntry(principalID, true);
  }

  /** Deletes everything in the directory for good (used on trash cans). */
  void empty() throws BridelinException
  {
    for (FileSystemEntry entry : Store.children(this, false, true))
    {
      entry.delete(true);
    }
  }
}
