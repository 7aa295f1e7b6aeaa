// Stand-in of the Bridelin storage server: a lock a principal holds on an entry.
package com.bridelin.storageServer.api;

public class LockEntry
{
  public static final int EXCLUSIVE = 1;

  private final String _principalID;
  private final int _lockType;

  LockEntry(String principalID, int lockType)
  {
    _principalID = principalID;
    _lockType = lockType;
  }

  public String getPrincipalID()
  {
    return _principalID;
  }

  /** EXCLUSIVE or another (shared) type. */
  public int getLockType()
  {
    return _lockType;
  }
}
