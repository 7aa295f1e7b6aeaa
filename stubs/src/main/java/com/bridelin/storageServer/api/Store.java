// Stand-in of the Bridelin storage server: reads and writes the entries in the host database (XYF_FILES,
// XYF_URLS, XYF_FILE_VERSIONS and the store's own tables), always in the transaction of a context.
package com.bridelin.storageServer.api;

import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.VirusScan2;
import com.bridelin.common.api.VirusScanResult;
import com.bridelin.common.dbConnect.JDBCConnectionPool;
import com.bridelin.fileSystem.events.StorageServerEventBrokerImpl;
import com.bridelin.fileSystem.virusScan.InternalVirusScanFile;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.impl.Access;
import com.bridelin.storageServer.impl.Db;
import com.bridelin.storageServer.impl.PlugIns;
import com.bridelin.storageServer.impl.PrincipalStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Store
{
  static final char ROOT = 'R';
  static final char TOP_LEVEL_DIRECTORY = 'T';
  static final char DIRECTORY = 'D';
  static final char FILE = 'F';

  private static final String SELECT =
      "SELECT f.file_id, f.entry_type, f.docstore_name, f.mime_type, o.principal_id, c.principal_id, "
      + "l.principal_id, f.creation_date, f.last_update_date, f.quota, f.quota_protected, f.revisionable, "
      + "f.logging, f.trashcan_path, f.comment_sharing, u.virtual_server, u.file_name "
      + "FROM xyf_files f JOIN xyf_urls u ON u.file_id = f.file_id "
      + "LEFT JOIN xyf_principal_lookups o ON o.internal_principal_id = f.owner_id "
      + "LEFT JOIN xyf_principal_lookups c ON c.internal_principal_id = f.created_by "
      + "LEFT JOIN xyf_principal_lookups l ON l.internal_principal_id = f.last_updated_by ";

  /** The ids of an entry and everything below it. */
  private static final String SUBTREE =
      "SELECT file_id FROM xyf_urls WHERE virtual_server = ? AND (file_name = ? OR file_name LIKE ? ESCAPE '\\')";

  /** Virus scans run in a thread of their own, so that a scanner cannot disturb the caller's thread state. */
  private static final ExecutorService SCANNER = Executors.newSingleThreadExecutor(new DaemonThreads("virus-scan"));

  /** The stored state of an entry. */
  static final class Row
  {
    long id;
    char type;
    String docstore;
    String mimeType;
    String owner;
    String createdBy;
    String lastUpdatedBy;
    Timestamp created;
    Timestamp updated;
    long quota;
    boolean quotaProtected;
    boolean revisionable;
    boolean logging;
    String trashcan;
    String commentSharing;
    String virtualServer;
    String name;
  }

  /** Every context is one of this store. */
  static ContextImpl impl(Context ctx)
  {
    return (ContextImpl) ctx;
  }

  static StorageServerException failure(String message, Exception e)
  {
    if (e instanceof SQLException && "23505".equals(((SQLException) e).getSQLState()))
    {
      return new DuplicateEntryException(message, e);
    }
    return new StorageServerException(message, e);
  }

  // ---- reading entries

  static FileSystemEntry load(ContextImpl ctx, String virtualServer, String path, boolean lock)
    throws StorageServerException
  {
    String name = FileSystemUtil.normalize(path);
    if ("/".equals(name))
    {
      return root(ctx, virtualServer);
    }
    List<FileSystemEntry> found = query(ctx, "WHERE u.virtual_server = ? AND u.file_name = ?", virtualServer, name);
    return lockFirst(ctx, found, lock);
  }

  static FileSystemEntry loadById(ContextImpl ctx, long id, boolean lock) throws StorageServerException
  {
    return lockFirst(ctx, query(ctx, "WHERE f.file_id = ?", id), lock);
  }

  private static FileSystemEntry lockFirst(ContextImpl ctx, List<FileSystemEntry> found, boolean lock)
    throws StorageServerException
  {
    if (found.isEmpty())
    {
      return null;
    }
    if (lock)
    {
      lockRow(ctx, found.get(0).getRow().id);
    }
    return found.get(0);
  }

  static void lockRow(ContextImpl ctx, long id) throws StorageServerException
  {
    Db.column(ctx.getConnection(), "SELECT file_id FROM xyf_files WHERE file_id = ? FOR UPDATE", id);
  }

  static FileSystemDirectory root(ContextImpl ctx, String virtualServer)
  {
    Row row = new Row();
    row.type = ROOT;
    row.docstore = "";
    row.owner = PrincipalManager.NO_USER_PRINCIPAL_ID;
    row.quota = -1;
    row.virtualServer = virtualServer;
    row.name = "/";
    return new FileSystemDirectory(ctx, row);
  }

  static List<FileSystemEntry> query(ContextImpl ctx, String where, Object... args) throws StorageServerException
  {
    List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
    try
    {
      PreparedStatement stmt = Db.prepare(ctx.getConnection(), SELECT + where, args);
      try
      {
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
        {
          Row row = new Row();
          row.id = rs.getLong(1);
          row.type = rs.getString(2).charAt(0);
          row.docstore = rs.getString(3);
          row.mimeType = rs.getString(4);
          row.owner = rs.getString(5);
          row.createdBy = rs.getString(6);
          row.lastUpdatedBy = rs.getString(7);
          row.created = rs.getTimestamp(8);
          row.updated = rs.getTimestamp(9);
          row.quota = rs.getLong(10);
          row.quotaProtected = Db.flag(rs.getString(11));
          row.revisionable = Db.flag(rs.getString(12));
          row.logging = Db.flag(rs.getString(13));
          row.trashcan = rs.getString(14);
          row.commentSharing = rs.getString(15);
          row.virtualServer = rs.getString(16);
          row.name = rs.getString(17);
          entries.add(row.type == FILE ? new FileSystemFile(ctx, row) : new FileSystemDirectory(ctx, row));
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw failure("Cannot read entries", e);
    }
    return entries;
  }

  /** The children of a directory (all entries below it when recursive), ordered by path. */
  static List<FileSystemEntry> children(FileSystemDirectory dir, boolean recursive, boolean lock)
    throws StorageServerException
  {
    Row row = dir.getRow();
    List<FileSystemEntry> entries;
    if (recursive)
    {
      entries = query(dir.getStoreContext(), "WHERE u.virtual_server = ? AND u.file_name LIKE ? ESCAPE '\\' "
                                             + "ORDER BY u.file_name", row.virtualServer, Db.below(row.name));
    }
    else
    {
      entries = query(dir.getStoreContext(), "WHERE u.virtual_server = ? AND f.parent_id = ? ORDER BY u.file_name",
                      row.virtualServer, row.id);
    }
    if (lock)
    {
      for (FileSystemEntry entry : entries)
      {
        lockRow(dir.getStoreContext(), entry.getRow().id);
      }
    }
    return entries;
  }

  /** The bytes all versions of the files below a directory (or of one file) take. */
  static long usage(ContextImpl ctx, Row row) throws StorageServerException
  {
    if (row.type == FILE)
    {
      return Db.number(ctx.getConnection(), "SELECT SUM(file_size) FROM xyf_file_versions WHERE file_id = ?", 0,
                       row.id);
    }
    return Db.number(ctx.getConnection(), "SELECT SUM(v.file_size) FROM xyf_file_versions v "
                                          + "JOIN xyf_urls u ON u.file_id = v.file_id "
                                          + "WHERE u.virtual_server = ? AND u.file_name LIKE ? ESCAPE '\\'", 0,
                     row.virtualServer, Db.below(row.name));
  }

  /**
   * Fails with QuotaExceededException when delta more bytes below dirPath would exceed the quota of dirPath or
   * of one of its parents (leaving out those that also hold the path unchanged, when it is given).
   */
  static void checkQuota(ContextImpl ctx, String virtualServer, String dirPath, long delta, String unchanged)
    throws StorageServerException
  {
    if (delta <= 0)
    {
      return;
    }
    String path = FileSystemUtil.normalize(dirPath);
    for (; !"/".equals(path); path = FileSystemUtil.getParentFullName(path))
    {
      if (unchanged != null && (unchanged.equals(path) || unchanged.startsWith(path + "/")))
      {
        break;
      }
      FileSystemEntry dir = load(ctx, virtualServer, path, false);
      if (dir != null && dir.getRow().quota >= 0 && usage(ctx, dir.getRow()) + delta > dir.getRow().quota)
      {
        throw new QuotaExceededException("The quota of " + path + " (" + dir.getRow().quota
                                         + " bytes) would be exceeded");
      }
    }
  }

  // ---- access

  static final int READ = Access.READ;
  static final int WRITE = Access.WRITE;
  static final int DELETE = Access.DELETE;
  static final int ADMIN = Access.ADMIN;

  /** Fails unless the user of ctx may do the given thing with the entry. */
  static void require(ContextImpl ctx, FileSystemEntry entry, int permission) throws BridelinException
  {
    boolean granted;
    if (entry.getStoreContext() == ctx)
    {
      switch (permission)
      {
        case Access.READ:
          granted = ctx.isEntryReadable(entry);
          break;
        case Access.WRITE:
          granted = ctx.isEntryWriteable(entry);
          break;
        case Access.DELETE:
          granted = ctx.isEntryDeleteable(entry);
          break;
        default:
          granted = ctx.isEntryPermissionable(entry);
          break;
      }
    }
    else
    {
      granted = ctx.isAdminSecurityManager() || Access.isGranted(entry, ctx.getContextUser(), permission);
    }
    if (!granted)
    {
      throw new StorageServerException("Access denied: " + ctx.getContextUser().getPrincipalID() + " may not "
                                       + Access.NAMES[permission] + " " + entry.getName());
    }
  }

  /** Fails when another principal holds a lock on the entry (administrators pass). */
  static void requireUnlocked(ContextImpl ctx, FileSystemEntry entry) throws BridelinException
  {
    if (!ctx.isAdminSecurityManager() && Access.isLockedByOther(entry, ctx.getContextUser()))
    {
      throw new EntryLockedException(entry.getName() + " is locked by another principal");
    }
  }

  static String userOf(Context ctx)
  {
    UserBase user = ctx.getContextUser();
    return user == null ? PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID : user.getPrincipalID();
  }

  // ---- events

  static Savepoint savepoint(ContextImpl ctx) throws StorageServerException
  {
    try
    {
      return ctx.getConnection().setSavepoint();
    }
    catch (SQLException e)
    {
      throw failure("Cannot set a savepoint", e);
    }
  }

  /** Undoes what was done since the savepoint, after the failure e. */
  static void undo(ContextImpl ctx, Savepoint savepoint, Exception e)
  {
    try
    {
      ctx.getConnection().rollback(savepoint);
    }
    catch (Exception rollbackFailure)
    {
      e.addSuppressed(rollbackFailure);
    }
  }

  /** Calls the synchronous listeners; when one refuses, what was done since the savepoint is undone. */
  static void fire(ContextImpl ctx, FileSystemEntryEvent event, Savepoint savepoint) throws StorageServerException
  {
    try
    {
      StorageServerEventBrokerImpl.fireSync(ctx, event);
    }
    catch (VetoEventException e)
    {
      undo(ctx, savepoint, e);
      throw e;
    }
    ctx.addPendingEvent(event);
  }

  // ---- creating entries

  static long insert(ContextImpl ctx, String virtualServer, FileSystemEntry parent, String path, char type,
                     String docstore, String mimeType, String owner, long quota, boolean quotaProtected)
    throws StorageServerException
  {
    Connection con = ctx.getConnection();
    if (!Db.column(con, "SELECT file_id FROM xyf_urls WHERE virtual_server = ? AND file_name = ?", virtualServer,
                   path).isEmpty())
    {
      throw new DuplicateEntryException("An entry " + path + " exists already");
    }
    try
    {
      long id = Db.nextId(con, "xyf_files_seq");
      long user = PrincipalStore.internalId(userOf(ctx));
      Timestamp now = new Timestamp(System.currentTimeMillis());
      Row parentRow = parent.getRow();
      String trashcan = type == FILE || parentRow.type == ROOT ? null : parentRow.trashcan;
      Db.update(con, "INSERT INTO xyf_files (file_id, parent_id, entry_type, docstore_name, mime_type, owner_id, "
                     + "created_by, last_updated_by, creation_date, last_update_date, quota, quota_protected, "
                     + "revisionable, logging, trashcan_path) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, parentRow.id, String.valueOf(type), docstore, mimeType,
                PrincipalStore.internalId(owner == null ? userOf(ctx) : owner), user, user, now, now, quota,
                Boolean.valueOf(quotaProtected), Boolean.FALSE, Boolean.FALSE, trashcan);
      Db.update(con, "INSERT INTO xyf_urls (file_id, virtual_server, file_name) VALUES (?, ?, ?)", id, virtualServer,
                path);
      if (parentRow.type != ROOT)
      {
        // new entries get the permissions that the access-control entries of their directory pass on
        String inherit = type == FILE
            ? "NULL, NULL, NULL, NULL"
            : "inherit_read_flag, inherit_write_flag, inherit_delete_flag, inherit_admin_flag";
        Db.update(con, "INSERT INTO xyf_access_control_entries (file_id, principal_id, read_flag, write_flag, "
                       + "delete_flag, admin_flag, inherit_read_flag, inherit_write_flag, inherit_delete_flag, "
                       + "inherit_admin_flag) SELECT ?, principal_id, inherit_read_flag, inherit_write_flag, "
                       + "inherit_delete_flag, inherit_admin_flag, " + inherit
                       + " FROM xyf_access_control_entries WHERE file_id = ? AND (inherit_read_flag IS NOT NULL "
                       + "OR inherit_write_flag IS NOT NULL OR inherit_delete_flag IS NOT NULL "
                       + "OR inherit_admin_flag IS NOT NULL)", id, parentRow.id);
      }
      return id;
    }
    catch (SQLException e)
    {
      throw failure("Cannot create " + path, e);
    }
  }

  static void checkName(String name) throws InvalidEntryNameException
  {
    if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name))
    {
      throw new InvalidEntryNameException("Invalid entry name: " + name);
    }
    for (char c : name.toCharArray())
    {
      if (!FileSystemUtil.isValidNameCharacter(c))
      {
        throw new InvalidEntryNameException("Invalid character in entry name: " + name);
      }
    }
  }

  static FileSystemDirectory parentDirectory(ContextImpl ctx, String virtualServer, String parentPath)
    throws BridelinException
  {
    FileSystemEntry parent = load(ctx, virtualServer, parentPath, false);
    if (!(parent instanceof FileSystemDirectory))
    {
      throw new NoSuchParentDirectoryException("The parent directory " + parentPath + " does not exist");
    }
    return (FileSystemDirectory) parent;
  }

  // ---- content

  /** Copies a stream into a temporary file (the stream is closed). */
  static File spool(InputStream in) throws StorageServerException
  {
    try
    {
      File file = File.createTempFile("bridelin", ".content");
      file.deleteOnExit();
      OutputStream out = new FileOutputStream(file);
      try
      {
        copy(in, out, Long.MAX_VALUE);
      }
      finally
      {
        out.close();
        if (in != null)
        {
          in.close();
        }
      }
      return file;
    }
    catch (IOException e)
    {
      throw new StorageServerException("Cannot read the content", e);
    }
  }

  static long copy(InputStream in, OutputStream out, long max) throws IOException
  {
    long total = 0;
    if (in == null)
    {
      return 0;
    }
    byte[] buffer = new byte[8192];
    while (total < max)
    {
      int n = in.read(buffer, 0, (int) Math.min(buffer.length, max - total));
      if (n < 0)
      {
        break;
      }
      out.write(buffer, 0, n);
      total += n;
    }
    return total;
  }

  /**
   * Stores content as the file's new version (files that keep versions) or in place of its latest version,
   * after checking the quotas, and hands it to the virus scanner.
   */
  static void writeContent(ContextImpl ctx, FileSystemFile file, File content, boolean isNew)
    throws BridelinException
  {
    Connection con = ctx.getConnection();
    Row row = file.getRow();
    long size = content.length();
    int latest = (int) Db.number(con, "SELECT MAX(version_id) FROM xyf_file_versions WHERE file_id = ?", 0, row.id);
    long replaced = isNew || row.revisionable ? 0
        : Db.number(con, "SELECT file_size FROM xyf_file_versions WHERE file_id = ? AND version_id = ?", 0, row.id,
                    latest);
    checkQuota(ctx, row.virtualServer, FileSystemUtil.getParentFullName(row.name), size - replaced, null);
    long user = PrincipalStore.internalId(userOf(ctx));
    Timestamp now = new Timestamp(System.currentTimeMillis());
    long blobId;
    try
    {
      if (isNew || row.revisionable || latest == 0)
      {
        blobId = Db.nextId(con, "xyf_file_versions_seq");
        Db.update(con, "INSERT INTO xyf_file_versions (blob_id, file_id, version_id, file_size, creation_date, "
                       + "created_by) VALUES (?, ?, ?, ?, ?, ?)", blobId, row.id, latest + 1, size, now, user);
      }
      else
      {
        blobId = Db.number(con, "SELECT blob_id FROM xyf_file_versions WHERE file_id = ? AND version_id = ?", 0,
                           row.id, latest);
        Db.update(con, "UPDATE xyf_file_versions SET file_size = ?, creation_date = ?, created_by = ? "
                       + "WHERE blob_id = ?", size, now, user, blobId);
      }
      setBlob(con, blobId, content);
    }
    catch (SQLException e)
    {
      throw failure("Cannot store the content of " + row.name, e);
    }
    Db.update(con, "UPDATE xyf_files SET last_updated_by = ?, last_update_date = ? WHERE file_id = ?", user, now,
              row.id);
    row.updated = now;
    row.lastUpdatedBy = userOf(ctx);
    scan(ctx, row, blobId, content);
  }

  private static void setBlob(Connection con, long blobId, File content) throws SQLException, StorageServerException
  {
    try
    {
      InputStream in = new FileInputStream(content);
      try
      {
        PreparedStatement stmt = con.prepareStatement("UPDATE xyf_file_versions SET content = ?, file_size = ? "
                                                      + "WHERE blob_id = ?");
        try
        {
          stmt.setBinaryStream(1, in, content.length());
          stmt.setLong(2, content.length());
          stmt.setLong(3, blobId);
          stmt.executeUpdate();
        }
        finally
        {
          stmt.close();
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new StorageServerException("Cannot read " + content, e);
    }
  }

  /** Hands a stored version to the configured virus scanner; a fixed content replaces the stored one. */
  private static void scan(ContextImpl ctx, Row row, long blobId, File content) throws BridelinException
  {
    final VirusScan2 scanner = PlugIns.getVirusScanner();
    if (scanner == null)
    {
      return;
    }
    final Connection con = ctx.getConnection();
    final InternalVirusScanFile file = new InternalVirusScanFile(content.getPath(), row.docstore, (int) blobId);
    VirusScanResult result;
    try
    {
      result = SCANNER.submit(new Callable<VirusScanResult>()
      {
        public VirusScanResult call() throws Exception
        {
          JDBCConnectionPool.setTransactionConnection(con);
          try
          {
            return scanner.scan(file);
          }
          finally
          {
            JDBCConnectionPool.setTransactionConnection(null);
          }
        }
      }).get();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      throw new PlugInException("Virus scan of " + row.name + " interrupted", e);
    }
    catch (ExecutionException e)
    {
      throw new PlugInException("Virus scan of " + row.name + " failed", e.getCause());
    }
    if (result != null && result.wasFixed())
    {
      LogServiceFactory.getInstance().logInfo(row.name + " was fixed by the virus scanner " + result.getScannerName());
      try
      {
        setBlob(con, blobId, result.getFixedFile());
      }
      catch (SQLException e)
      {
        throw failure("Cannot store the fixed content of " + row.name, e);
      }
      finally
      {
        result.getFixedFile().delete();
      }
    }
  }

  /** Writes length bytes (all for a negative length) of a version from offset on; the number written. */
  static long readContent(ContextImpl ctx, long fileId, int version, OutputStream out, long offset, long length)
    throws StorageServerException
  {
    try
    {
      PreparedStatement stmt = Db.prepare(ctx.getConnection(), "SELECT content FROM xyf_file_versions "
                                          + "WHERE file_id = ? AND version_id = ?", fileId, version);
      try
      {
        ResultSet rs = stmt.executeQuery();
        if (!rs.next())
        {
          return 0;
        }
        InputStream in = rs.getBinaryStream(1);
        if (in == null)
        {
          return 0;
        }
        try
        {
          long skipped = 0;
          while (skipped < offset)
          {
            long n = in.skip(offset - skipped);
            if (n <= 0)
            {
              return 0;
            }
            skipped += n;
          }
          return copy(in, out, length < 0 ? Long.MAX_VALUE : length);
        }
        finally
        {
          in.close();
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw failure("Cannot read a content", e);
    }
    catch (IOException e)
    {
      throw new StorageServerException("Cannot write a content", e);
    }
  }

  // ---- removing, moving, copying

  /** Deletes an entry and everything below it for good. */
  static void deleteTree(ContextImpl ctx, Row row) throws StorageServerException
  {
    Connection con = ctx.getConnection();
    String below = Db.below(row.name);
    for (String table : new String[] { "xyf_file_versions", "xyf_properties", "xyf_access_control_entries",
                                       "xyf_locks", "xyf_comments", "xyf_files" })
    {
      Db.update(con, "DELETE FROM " + table + " WHERE file_id IN (" + SUBTREE + ")", row.virtualServer, row.name,
                below);
    }
    Db.update(con, "DELETE FROM xyf_urls WHERE virtual_server = ? AND (file_name = ? OR file_name LIKE ? ESCAPE '\\')",
              row.virtualServer, row.name, below);
  }

  /** Gives an entry (and everything below it) a new path and parent. */
  static void relocate(ContextImpl ctx, Row row, FileSystemDirectory parent, String newPath)
    throws StorageServerException
  {
    Connection con = ctx.getConnection();
    Db.update(con, "UPDATE xyf_urls SET file_name = ? || SUBSTR(file_name, ?) "
                   + "WHERE virtual_server = ? AND file_name LIKE ? ESCAPE '\\'", newPath, row.name.length() + 1,
              row.virtualServer, Db.below(row.name));
    Db.update(con, "UPDATE xyf_urls SET file_name = ? WHERE file_id = ?", newPath, row.id);
    Db.update(con, "UPDATE xyf_files SET parent_id = ? WHERE file_id = ?", parent.getRow().id, row.id);
    row.name = newPath;
  }

  /** A name not used yet in the directory: the name itself or "base(n).ext". */
  static String freeName(ContextImpl ctx, String virtualServer, String dirPath, String name)
    throws StorageServerException
  {
    String candidate = name;
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String extension = dot > 0 ? name.substring(dot) : "";
    for (int n = 1; load(ctx, virtualServer, FileSystemUtil.child(dirPath, candidate), false) != null; n++)
    {
      candidate = base + "(" + n + ")" + extension;
    }
    return candidate;
  }

  /** Copies an entry below a directory; depth -1 copies everything below it too, 0 only the entry. */
  static FileSystemEntry copyEntry(ContextImpl ctx, FileSystemEntry source, FileSystemDirectory target, String name,
                                   String owner, int depth)
    throws StorageServerException
  {
    Row from = source.getRow();
    String path = FileSystemUtil.child(target.getName(), name);
    char type = from.type == FILE ? FILE : DIRECTORY;
    String docstore = target.getRow().type == ROOT ? from.docstore : target.getRow().docstore;
    long id = insert(ctx, target.getRow().virtualServer, target, path, type, docstore, from.mimeType, owner, from.quota,
                     from.quotaProtected);
    Connection con = ctx.getConnection();
    Db.update(con, "UPDATE xyf_files SET revisionable = ?, logging = ?, comment_sharing = ? WHERE file_id = ?",
              Boolean.valueOf(from.revisionable), Boolean.valueOf(from.logging), from.commentSharing, id);
    Db.update(con, "INSERT INTO xyf_properties (file_id, propdef_id, value_index, value_text) "
                   + "SELECT ?, propdef_id, value_index, value_text FROM xyf_properties WHERE file_id = ?", id,
              from.id);
    if (type == FILE)
    {
      try
      {
        long blobId = Db.nextId(con, "xyf_file_versions_seq");
        Db.update(con, "INSERT INTO xyf_file_versions (blob_id, file_id, version_id, file_size, content, "
                       + "creation_date, created_by) SELECT ?, ?, 1, file_size, content, ?, ? FROM xyf_file_versions "
                       + "WHERE file_id = ? AND version_id = (SELECT MAX(version_id) FROM xyf_file_versions "
                       + "WHERE file_id = ?)", blobId, id, new Timestamp(System.currentTimeMillis()),
                  PrincipalStore.internalId(userOf(ctx)), from.id, from.id);
      }
      catch (SQLException e)
      {
        throw failure("Cannot copy the content of " + from.name, e);
      }
    }
    FileSystemEntry copy = loadById(ctx, id, false);
    if (type == DIRECTORY && depth != 0)
    {
      for (FileSystemEntry child : children((FileSystemDirectory) source, false, false))
      {
        copyEntry(ctx, child, (FileSystemDirectory) copy, FileSystemUtil.getBaseName(child.getName()), owner,
                  depth < 0 ? depth : depth - 1);
      }
    }
    return copy;
  }

  /** The bytes the latest versions of an entry and everything below it take. */
  static long latestSize(ContextImpl ctx, Row row) throws StorageServerException
  {
    return Db.number(ctx.getConnection(), "SELECT SUM(v.file_size) FROM xyf_file_versions v "
                                          + "WHERE v.file_id IN (" + SUBTREE + ") AND v.version_id = "
                                          + "(SELECT MAX(w.version_id) FROM xyf_file_versions w "
                                          + "WHERE w.file_id = v.file_id)", 0,
                     row.virtualServer, row.name, Db.below(row.name));
  }

  /** Thread factory of daemon threads with a name. */
  static final class DaemonThreads implements java.util.concurrent.ThreadFactory
  {
    private final String _name;

    DaemonThreads(String name)
    {
      _name = name;
    }

    public Thread newThread(Runnable runnable)
    {
      Thread thread = new Thread(runnable, "bridelin-" + _name);
      thread.setDaemon(true);
      return thread;
    }
  }
}
