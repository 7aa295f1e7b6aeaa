// Stand-in of the Bridelin storage server: listener of the Read events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryReadListener extends EventListener
{
  void fileSystemEntryRead(Context context, FileSystemEntryReadEvent event) throws Exception;
}
