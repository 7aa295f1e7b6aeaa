// Stand-in of the Bridelin storage server: listener of the PropertyAdded events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryPropertyAddedListener extends EventListener
{
  void fileSystemEntryPropertyAdded(Context context, FileSystemEntryPropertyAddedEvent event) throws Exception;
}
