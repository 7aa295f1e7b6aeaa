// Stand-in of the Bridelin storage server: listener of the PropertyChanged events (sync or async, see
// StorageServerEventBrokerImpl).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.EventListener;

public interface FileSystemEntryPropertyChangedListener extends EventListener
{
  void fileSystemEntryPropertyChanged(Context context, FileSystemEntryPropertyChangedEvent event) throws Exception;
}
