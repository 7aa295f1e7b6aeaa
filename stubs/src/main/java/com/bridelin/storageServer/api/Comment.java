// Stand-in of the Bridelin storage server: a comment on an entry.
package com.bridelin.storageServer.api;

public class Comment
{
  private final String _commentText;

  Comment(String commentText)
  {
    _commentText = commentText;
  }

  public String getCommentText()
  {
    return _commentText;
  }
}
