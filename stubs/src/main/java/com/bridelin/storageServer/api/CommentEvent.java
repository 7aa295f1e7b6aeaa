// Stand-in of the Bridelin storage server: a comment was added to an entry.
package com.bridelin.storageServer.api;

public class CommentEvent extends FileSystemEntryEvent
{
  /** The action of an added comment. */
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

  /** ADDED. */
  public int getAction()
  {
    return _action;
  }
}
