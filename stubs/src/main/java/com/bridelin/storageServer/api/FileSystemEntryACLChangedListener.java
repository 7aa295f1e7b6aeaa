// Stand-in of the Bridelin storage server: listener of the ACLChanged events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryACLChangedListener extends EventListener
{
  void fileSystemEntryACLChanged(Context context, FileSystemEntryACLChangedEvent event) throws Exception;
}
