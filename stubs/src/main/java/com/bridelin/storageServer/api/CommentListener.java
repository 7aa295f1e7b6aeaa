// Stand-in of the Bridelin storage server: listener of the comment events.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface CommentListener extends EventListener
{
  void commentsChanged(Context context, CommentEvent event) throws Exception;
}
