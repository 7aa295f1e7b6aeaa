// Stand-in of the Bridelin storage server: a listener registered with the event broker.
package com.bridelin.fileSystem.events;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntryEvent;

public interface StorageServerEventListener
{
  /** Whether the listener wants events of the type of this one. */
  boolean listensTo(FileSystemEntryEvent event);

  void handleEvent(Context context, FileSystemEntryEvent event) throws Exception;
}
