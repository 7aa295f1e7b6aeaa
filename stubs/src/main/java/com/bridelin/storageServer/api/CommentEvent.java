// Stand-in of the Bridelin storage server: a comment was added to an entry or removed from it.
package com.bridelin.storageServer.api;

public class CommentEvent extends FileSystemEntryEvent
{
  public static final int REMOVED = 0;
  public static final int ADDED = 1;

  private final Comment _comment;
  private final int _action;

  public CommentEvent(String virtualServerName, String entryName, String entryID, String eventUserPrincipalID,
                      Comment comment, int action)
  {
    super(virtualServerName, entryName, entryID, eventUserPrincipalID);
    _comment = comment;
    _action = action;
  }

  public Comment getComment()
  {
    return _comment;
  }

  /** REMOVED or ADDED. */
  public int getAction()
  {
    return _action;
  }
}
