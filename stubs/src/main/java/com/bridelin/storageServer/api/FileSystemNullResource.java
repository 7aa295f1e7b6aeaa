// Stand-in of the Bridelin storage server: a place holder for an entry that does not exist (a lock-null resource
// of WebDAV). The store keeps none, so none is ever found.
package com.bridelin.storageServer.api;

import com.bridelin.security.ContextImpl;

public class FileSystemNullResource extends FileSystemEntry
{
  FileSystemNullResource(ContextImpl ctx, Store.Row row)
  {
    super(ctx, row);
  }

  @Override
  public long getEntrySize()
  {
    return 0;
  }
}
