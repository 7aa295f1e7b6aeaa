// Stand-in of the Bridelin storage server: listener of the Moved events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryMovedListener extends EventListener
{
  void fileSystemEntryMoved(Context context, FileSystemEntryMovedEvent event) throws Exception;
}
