/*
 * Stand-in of the course-management server's access to the content handlers of content items.
 */
package blackboard.data.content;

import blackboard.platform.plugin.ContentHandlerInfo;

public class ContentHandlerWrapper
{
  private static final ContentHandlerWrapper INSTANCE = new ContentHandlerWrapper();

  public static ContentHandlerWrapper getDefaultInstance()
  {
    return INSTANCE;
  }

  /** The handler named by the item's handle (Unknown for handles the server does not know). */
  public ContentHandlerInfo getContentHandler(Content content)
  {
    return ContentHandlerInfo.fromExternalHandle(content.getContentHandler());
  }

  /** The name of the handler; empty for an unknown one. */
  public String getName(ContentHandlerInfo handler)
  {
    return handler == null || handler == ContentHandlerInfo.Unknown ? "" : handler.name();
  }
}
