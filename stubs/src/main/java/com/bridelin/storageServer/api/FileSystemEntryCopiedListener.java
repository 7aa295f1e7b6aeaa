// Stand-in of the Bridelin storage server: listener of the Copied events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryCopiedListener extends EventListener
{
  void fileSystemEntryCopied(Context context, FileSystemEntryCopiedEvent event) throws Exception;
}
