// Stand-in of the Bridelin storage server: web application options supplied by a plug-in.
package com.bridelin.webdav.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

public abstract class WebappOptionsProvider
{
  /** The URL a thumbnail request of the entry is redirected to. */
  public abstract String getDefaultThumbnailRedirect(FileSystemEntry p_entry, FileSystemEntry.ThumbnailSize p_size,
      Context p_context);
}
