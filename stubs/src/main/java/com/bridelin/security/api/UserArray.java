// Stand-in of the Bridelin storage server: users found by a search, and whether the search stopped at its limit.
package com.bridelin.security.api;

public class UserArray
{
  private final UserBase[] _users;
  private final boolean _queryStopped;

  public UserArray()
  {
    this(new UserBase[0], false);
  }

  public UserArray(UserBase[] users, boolean queryStopped)
  {
    _users = users;
    _queryStopped = queryStopped;
  }

  public UserBase[] getUsers()
  {
    return _users;
  }

  public boolean wasQueryStopped()
  {
    return _queryStopped;
  }
}
