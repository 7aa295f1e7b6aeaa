// Stand-in of the Bridelin storage server: a comment on an entry.
package com.bridelin.storageServer.api;

import java.util.Date;

public class Comment
{
  private final long _commentID;
  private final String _principalID;
  private final String _commentText;
  private final Date _creationDate;

  public Comment(long commentID, String principalID, String commentText, Date creationDate)
  {
    _commentID = commentID;
    _principalID = principalID;
    _commentText = commentText;
    _creationDate = creationDate;
  }

  public long getCommentID()
  {
    return _commentID;
  }

  public String getPrincipalID()
  {
    return _principalID;
  }

  public String getCommentText()
  {
    return _commentText;
  }

  public Date getCreationDate()
  {
    return _creationDate;
  }
}
