// Stand-in of the Bridelin storage server: listener of the Changed events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryChangedListener extends EventListener
{
  void fileSystemEntryChanged(Context context, FileSystemEntryChangedEvent event) throws Exception;
}
