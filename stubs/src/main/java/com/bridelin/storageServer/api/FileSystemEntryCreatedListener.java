// Stand-in of the Bridelin storage server: listener of the Created events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryCreatedListener extends EventListener
{
  void fileSystemEntryCreated(Context context, FileSystemEntryCreatedEvent event) throws Exception;
}
