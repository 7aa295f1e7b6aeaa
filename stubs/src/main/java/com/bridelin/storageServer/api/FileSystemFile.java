// Stand-in of the Bridelin storage server: a file with content versions (1, 2, ...; one only, replaced by each write,
// unless revisionable). Reading works on the target version (the latest unless set with setFileVersionTarget).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.impl.Db;
import com.bridelin.storageServer.impl.PrincipalStore;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FileSystemFile extends FileSystemEntry
{
  private int _targetVersion;

  FileSystemFile(ContextImpl ctx, Store.Row row)
  {
    super(ctx, row);
  }

  public String getFileMimeType() throws StorageServerException
  {
    return getFileContentType();
  }

  @Override
  public long getEntrySize()
  {
    try
    {
      return getSizeOfFileVersion();
    }
    catch (BridelinException e)
    {
      throw new IllegalStateException("Cannot read the size of " + getName(), e);
    }
  }

  public boolean isRevisionable()
  {
    return getRow().revisionable;
  }

  public void setFileRevisionable(boolean revisionable) throws BridelinException
  {
    update("revisionable", Boolean.valueOf(revisionable), Store.WRITE);
    getRow().revisionable = revisionable;
  }

  /** Whether reads of the file are tracked. */
  public boolean isLogging()
  {
    return getRow().logging;
  }

  public void setFileLogging(boolean logging) throws BridelinException
  {
    update("logging", Boolean.valueOf(logging), Store.WRITE);
    getRow().logging = logging;
  }

  // ---- versions

  public int[] getFileVersionIDs() throws BridelinException
  {
    List<Object> ids = Db.column(getStoreContext().getConnection(),
                                 "SELECT version_id FROM xyf_file_versions WHERE file_id = ? ORDER BY version_id",
                                 getRow().id);
    int[] versions = new int[ids.size()];
    for (int i = 0; i < versions.length; i++)
    {
      versions[i] = ((Number) ids.get(i)).intValue();
    }
    return versions;
  }

  public int getLatestFileVersion() throws BridelinException
  {
    return (int) Db.number(getStoreContext().getConnection(),
                           "SELECT MAX(version_id) FROM xyf_file_versions WHERE file_id = ?", 0, getRow().id);
  }

  /** The version reading works on from now on. */
  public void setFileVersionTarget(int version)
  {
    _targetVersion = version;
  }

  /** The target version: the one set, else the latest. */
  public int getFileVersion() throws BridelinException
  {
    return _targetVersion > 0 ? _targetVersion : getLatestFileVersion();
  }

  /** The revision of the target version: its position among the versions, as "n.0". */
  public String getFileRevisionID() throws BridelinException
  {
    int version = getFileVersion();
    int position = 0;
    for (int id : getFileVersionIDs())
    {
      position++;
      if (id == version)
      {
        break;
      }
    }
    return position + ".0";
  }

  public long getSizeOfFileVersion() throws BridelinException
  {
    return Db.number(getStoreContext().getConnection(), "SELECT file_size FROM xyf_file_versions "
                                                        + "WHERE file_id = ? AND version_id = ?", 0, getRow().id,
                     getFileVersion());
  }

  public Timestamp getFileVersionCreationTimestamp() throws BridelinException
  {
    List<Object> dates = Db.column(getStoreContext().getConnection(), "SELECT creation_date FROM xyf_file_versions "
                                                                      + "WHERE file_id = ? AND version_id = ?",
                                   getRow().id, getFileVersion());
    return dates.isEmpty() ? null : (Timestamp) dates.get(0);
  }

  /** Deletes the target version; the last version of a file cannot be deleted. */
  public void deleteFileVersion() throws BridelinException
  {
    Store.require(getStoreContext(), this, Store.WRITE);
    Store.requireUnlocked(getStoreContext(), this);
    if (getFileVersionIDs().length < 2)
    {
      throw new InvalidRequestException("The only version of " + getName() + " cannot be deleted");
    }
    Db.update(getStoreContext().getConnection(), "DELETE FROM xyf_file_versions WHERE file_id = ? AND version_id = ?",
              getRow().id, getFileVersion());
    _targetVersion = 0;
    update("last_updated_by", PrincipalStore.internalId(Store.userOf(getStoreContext())), Store.WRITE);
    getRow().lastUpdatedBy = Store.userOf(getStoreContext());
  }

  // ---- content

  /** Writes the content of the target version to the stream and closes it. */
  public void getFileContent(OutputStream out) throws BridelinException
  {
    try
    {
      getFileContentWithoutClosing(out, 0, -1, true, true);
    }
    finally
    {
      try
      {
        out.close();
      }
      catch (IOException e)
      {
        // the content was written; the caller's stream failed to close
      }
    }
  }

  /**
   * Writes length bytes (all for a negative length) of the target version from offset on; the stream stays open.
   * checkAccess: the context user needs to be able to read the file; fireReadEvent: the read is told to the
   * listeners.
   */
  public void getFileContentWithoutClosing(OutputStream out, long offset, long length, boolean checkAccess,
                                           boolean fireReadEvent)
    throws BridelinException
  {
    if (checkAccess)
    {
      Store.require(getStoreContext(), this, Store.READ);
    }
    Store.readContent(getStoreContext(), getRow().id, getFileVersion(), out, offset, length);
    if (fireReadEvent)
    {
      Store.fire(getStoreContext(), new FileSystemEntryReadEvent(getRow().virtualServer, getName(), getEntryID(),
                                                                 Store.userOf(getStoreContext())),
                 Store.savepoint(getStoreContext()));
    }
  }

  // ---- locks

  public LockEntry[] getLocks() throws BridelinException
  {
    List<LockEntry> locks = new ArrayList<LockEntry>();
    try
    {
      PreparedStatement stmt = Db.prepare(getStoreContext().getConnection(),
                                          "SELECT principal_id, lock_type FROM xyf_locks WHERE file_id = ? "
                                          + "AND (expiration_date IS NULL OR expiration_date > CURRENT_TIMESTAMP) "
                                          + "ORDER BY lock_id", getRow().id);
      try
      {
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
        {
          locks.add(new LockEntry(rs.getString(1), rs.getInt(2)));
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw Store.failure("Cannot read the locks of " + getName(), e);
    }
    return locks.toArray(new LockEntry[locks.size()]);
  }

  /**
   * Locks the file for the context user (type: LockEntry.EXCLUSIVE or a shared one; timeout in seconds, 0 for none).
   * Fails with EntryLockedException when another principal holds an exclusive lock, or any lock for an exclusive
   * one.
   */
  public void lock(int type, int timeoutSeconds) throws BridelinException
  {
    Store.require(getStoreContext(), this, Store.WRITE);
    String me = Store.userOf(getStoreContext());
    for (LockEntry lock : getLocks())
    {
      boolean exclusive = type == LockEntry.EXCLUSIVE || lock.getLockType() == LockEntry.EXCLUSIVE;
      if (!lock.getPrincipalID().equals(me) && exclusive)
      {
        throw new EntryLockedException(getName() + " is locked by " + lock.getPrincipalID());
      }
    }
    Timestamp now = new Timestamp(System.currentTimeMillis());
    Timestamp expires = timeoutSeconds > 0 ? new Timestamp(now.getTime() + timeoutSeconds * 1000L) : null;
    long id;
    try
    {
      id = Db.nextId(getStoreContext().getConnection(), "xyf_locks_seq");
    }
    catch (SQLException e)
    {
      throw Store.failure("Cannot lock " + getName(), e);
    }
    Db.update(getStoreContext().getConnection(), "INSERT INTO xyf_locks (lock_id, file_id, principal_id, lock_type, "
              + "lock_depth, creation_date, expiration_date) VALUES (?, ?, ?, ?, 0, ?, ?)", id, getRow().id, me, type,
              now, expires);
  }
}
