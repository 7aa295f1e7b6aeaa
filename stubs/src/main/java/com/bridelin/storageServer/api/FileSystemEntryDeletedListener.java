// Stand-in of the Bridelin storage server: listener of the Deleted events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryDeletedListener extends EventListener
{
  void fileSystemEntryDeleted(Context context, FileSystemEntryDeletedEvent event) throws Exception;
}
