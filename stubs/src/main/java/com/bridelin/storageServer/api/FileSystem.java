// Stand-in of the Bridelin storage server: finds and creates entries. Every call works in the transaction of the
// given context and is checked by its security manager.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.DocumentStore;

import java.io.File;
import java.sql.Savepoint;

public class FileSystem
{
  /**
   * The entry with the given path; null when there is none. With lock the entry is locked for update in the
   * context's transaction. EntryReadException when the context user may not read it.
   */
  public static FileSystemEntry findEntry(VirtualServer virtualServer, String path, boolean lock, Context context)
    throws BridelinException
  {
    FileSystemEntry entry = find(virtualServer, path, lock, context);
    if (entry != null && !context.isEntryReadable(entry))
    {
      throw new EntryReadException("Access denied: " + path + " may not be read");
    }
    return entry;
  }

  /** Like findEntry, but null also when the context user may not read the entry. */
  public static FileSystemEntry getEntry(VirtualServer virtualServer, String path, boolean lock, Context context)
    throws BridelinException
  {
    FileSystemEntry entry = find(virtualServer, path, lock, context);
    return entry != null && context.isEntryReadable(entry) ? entry : null;
  }

  private static FileSystemEntry find(VirtualServer virtualServer, String path, boolean lock, Context context)
    throws BridelinException
  {
    if (path == null || path.length() == 0)
    {
      return null;
    }
    if (path.matches("\\d+_\\d+"))
    {
      // an entry id ("123_1") where a path is expected names that entry
      return findByID(path, lock, context);
    }
    VirtualServer vs = virtualServer == null ? VirtualServer.getDefaultVirtualServer() : virtualServer;
    return Store.load(Store.impl(context), vs.getName(), path, lock);
  }

  /**
   * The entry with the given permanent id ("123_1": number and document store); null when there is none.
   * EntryReadException when the context user may not read it.
   */
  public static FileSystemEntry findEntryFromEntryID(String entryID, boolean lock, Context context)
    throws BridelinException
  {
    FileSystemEntry entry = findByID(entryID, lock, context);
    if (entry != null && !context.isEntryReadable(entry))
    {
      throw new EntryReadException("Access denied: " + entryID + " may not be read");
    }
    return entry;
  }

  /** The readable entry with the given permanent id; null when there is none. */
  public static FileSystemEntry getEntryFromID(String entryID, Context context) throws BridelinException
  {
    FileSystemEntry entry = findByID(entryID, false, context);
    return entry != null && context.isEntryReadable(entry) ? entry : null;
  }

  private static FileSystemEntry findByID(String entryID, boolean lock, Context context) throws BridelinException
  {
    if (entryID == null)
    {
      return null;
    }
    int separator = entryID.indexOf('_');
    long id;
    try
    {
      id = Long.parseLong(separator < 0 ? entryID : entryID.substring(0, separator));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    FileSystemEntry entry = Store.loadById(Store.impl(context), id, lock);
    if (entry != null && separator >= 0 && !entryID.substring(separator + 1).equals(entry.getRow().docstore))
    {
      return null;
    }
    return entry;
  }

  public static FileSystemTopLevelDirectory createTopLevelDirectory(CreateTopLevelDirectoryData data, Context context)
    throws BridelinException
  {
    ContextImpl ctx = Store.impl(context);
    if (!ctx.isAdminSecurityManager())
    {
      throw new StorageServerException("Only administrators may create top-level directories");
    }
    if (DocumentStore.findDocumentStoreByName(data._documentStoreName) == null)
    {
      throw new InvalidRequestException("No document store " + data._documentStoreName);
    }
    String name = FileSystemUtil.normalize(data._name);
    if (FileSystemUtil.parseName(name).length != 1)
    {
      throw new InvalidEntryNameException("Not a top-level directory name: " + data._name);
    }
    Store.checkName(FileSystemUtil.getBaseName(name));
    String vs = vs(data._virtualServer);
    Savepoint savepoint = Store.savepoint(ctx);
    long id = Store.insert(ctx, vs, Store.root(ctx, vs), name, Store.TOP_LEVEL_DIRECTORY, data._documentStoreName, null,
                           data._ownerPrincipalID, -1, false);
    Store.fire(ctx, new FileSystemEntryCreatedEvent(vs, name, id + "_" + data._documentStoreName, Store.userOf(ctx)),
               savepoint);
    return new FileSystemTopLevelDirectory(VirtualServer.find(vs), name);
  }

  public static FileSystemDirectory createDirectory(CreateDirectoryData data, Context context) throws BridelinException
  {
    ContextImpl ctx = Store.impl(context);
    String vs = vs(data._virtualServer);
    Store.checkName(data._name);
    FileSystemDirectory parent = Store.parentDirectory(ctx, vs, data._parentName);
    if (parent.getRow().type == Store.ROOT)
    {
      throw new InvalidRequestException("Directories at the top level are made with createTopLevelDirectory");
    }
    Store.require(ctx, parent, Store.WRITE);
    String path = FileSystemUtil.child(parent.getName(), data._name);
    Savepoint savepoint = Store.savepoint(ctx);
    long id = Store.insert(ctx, vs, parent, path, Store.DIRECTORY, parent.getRow().docstore, null,
                           data._ownerPrincipalID, data._quota, data._quotaProtected);
    FileSystemDirectory dir = (FileSystemDirectory) Store.loadById(ctx, id, false);
    Store.fire(ctx, new FileSystemEntryCreatedEvent(vs, path, dir.getEntryID(), Store.userOf(ctx)), savepoint);
    return dir;
  }

  /**
   * Creates a file with the content of the data's stream (the stream is closed). With the overwrite flag an
   * existing file gets the content instead (a new version when it is revisionable).
   */
  public static FileSystemFile createFile(CreateFileData data, Context context) throws BridelinException
  {
    ContextImpl ctx = Store.impl(context);
    String vs = vs(data._virtualServer);
    Store.checkName(data._name);
    FileSystemDirectory parent = Store.parentDirectory(ctx, vs, data._parentName);
    if (parent.getRow().type == Store.ROOT)
    {
      throw new InvalidRequestException("Files cannot be created in the root directory");
    }
    String path = FileSystemUtil.child(parent.getName(), data._name);
    FileSystemEntry existing = Store.load(ctx, vs, path, true);
    if (existing != null && (!data._overwrite || !(existing instanceof FileSystemFile)))
    {
      throw new DuplicateEntryException("An entry " + path + " exists already");
    }
    File content = Store.spool(data._content);
    Savepoint savepoint = Store.savepoint(ctx);
    try
    {
      FileSystemFile file;
      if (existing != null)
      {
        file = (FileSystemFile) existing;
        Store.require(ctx, file, Store.WRITE);
        Store.requireUnlocked(ctx, file);
        Store.writeContent(ctx, file, content, false);
        if (data._mimeType != null && !data._mimeType.equals(file.getFileMimeType()))
        {
          file.setFileContentType(data._mimeType);
        }
        Store.fire(ctx, new FileSystemEntryChangedEvent(vs, path, file.getEntryID(), Store.userOf(ctx)), savepoint);
      }
      else
      {
        Store.require(ctx, parent, Store.WRITE);
        long id = Store.insert(ctx, vs, parent, path, Store.FILE, parent.getRow().docstore, data._mimeType,
                               data._ownerPrincipalID, -1, false);
        file = (FileSystemFile) Store.loadById(ctx, id, false);
        Store.writeContent(ctx, file, content, true);
        Store.fire(ctx, new FileSystemEntryCreatedEvent(vs, path, file.getEntryID(), Store.userOf(ctx)), savepoint);
      }
      return file;
    }
    catch (BridelinException e)
    {
      Store.undo(ctx, savepoint, e);
      throw e;
    }
    finally
    {
      content.delete();
    }
  }

  /** Deletes for good everything in the trash can of the directory. */
  public static void emptyTrashcan(FileSystemDirectory directory, Context context) throws BridelinException
  {
    String trashcan = directory.getTrashcanPath();
    if (trashcan.length() == 0)
    {
      return;
    }
    FileSystemEntry trash = Store.load(Store.impl(context), directory.getRow().virtualServer, trashcan, true);
    if (trash instanceof FileSystemDirectory)
    {
      ((FileSystemDirectory) trash).empty();
    }
  }

  private static String vs(VirtualServer virtualServer)
  {
    return (virtualServer == null ? VirtualServer.getDefaultVirtualServer() : virtualServer).getName();
  }
}
