// Stand-in of the Bridelin storage server: a lock a principal holds on an entry.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.impl.Db;

import java.sql.Timestamp;

public class LockEntry
{
  public static final int EXCLUSIVE = 1;
  public static final int SHARED = 2;

  private final long _lockID;
  private final FileSystemEntry _entry;
  private final String _principalID;
  private final int _lockType;
  private final int _depth;
  private final Timestamp _creationTimestamp;
  private final Timestamp _expirationTimestamp;

  LockEntry(long lockID, FileSystemEntry entry, String principalID, int lockType, int depth,
            Timestamp creationTimestamp, Timestamp expirationTimestamp)
  {
    _lockID = lockID;
    _entry = entry;
    _principalID = principalID;
    _lockType = lockType;
    _depth = depth;
    _creationTimestamp = creationTimestamp;
    _expirationTimestamp = expirationTimestamp;
  }

  public long getLockID()
  {
    return _lockID;
  }

  public String getPrincipalID()
  {
    return _principalID;
  }

  /** EXCLUSIVE or SHARED. */
  public int getLockType()
  {
    return _lockType;
  }

  public int getDepth()
  {
    return _depth;
  }

  public Timestamp getCreationTimestamp()
  {
    return _creationTimestamp;
  }

  /** null: the lock does not expire. */
  public Timestamp getExpirationTimestamp()
  {
    return _expirationTimestamp;
  }

  /** Releases the lock (its holder, or who may manage the entry's permissions). */
  public void unlock() throws BridelinException
  {
    if (!_principalID.equals(Store.userOf(_entry.getStoreContext())))
    {
      Store.require(_entry.getStoreContext(), _entry, Store.ADMIN);
    }
    Db.update(_entry.getStoreContext().getConnection(), "DELETE FROM xyf_locks WHERE lock_id = ?", _lockID);
  }
}
