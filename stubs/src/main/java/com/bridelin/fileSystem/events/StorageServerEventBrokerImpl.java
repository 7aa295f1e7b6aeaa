// Stand-in of the Bridelin storage server: the listeners and the delivery of events: synchronous ones in the change's
// context (one that throws refuses it), asynchronous ones after the commit, each event in a new context of the user.
package com.bridelin.fileSystem.events;

import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntryEvent;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class StorageServerEventBrokerImpl
{
  private static final List<StorageServerEventListener> SYNC = new CopyOnWriteArrayList<StorageServerEventListener>();
  private static final List<StorageServerEventListener> ASYNC = new CopyOnWriteArrayList<StorageServerEventListener>();

  public static void addSyncListener(StorageServerEventListener listener) throws BridelinException
  {
    SYNC.add(listener);
  }

  public static void removeSyncListener(StorageServerEventListener listener) throws BridelinException
  {
    SYNC.remove(listener);
  }

  public static void addAsyncListener(StorageServerEventListener listener) throws BridelinException
  {
    ASYNC.add(listener);
  }

  public static void removeAsyncListener(StorageServerEventListener listener) throws BridelinException
  {
    ASYNC.remove(listener);
  }

  /** Calls the synchronous listeners; VetoEventException when one of them refuses the change. */
  public static void fireSync(ContextImpl context, FileSystemEntryEvent event) throws VetoEventException
  {
    for (StorageServerEventListener listener : SYNC)
    {
      if (listener.listensTo(event))
      {
        try
        {
          listener.handleEvent(context, event);
        }
        catch (Exception e)
        {
          throw new VetoEventException("A listener refused: " + e.getMessage(), e);
        }
      }
    }
  }

  /** Hands the committed events of a context to the asynchronous listeners. */
  public static void dispatchAsync(UserBase user, Properties properties, FileSystemSecurityManager6 securityManager,
                                   List<FileSystemEntryEvent> events)
  {
    for (FileSystemEntryEvent event : events)
    {
      for (StorageServerEventListener listener : ASYNC)
      {
        if (listener.listensTo(event))
        {
          ContextImpl context = new ContextImpl(user, properties);
          context.setFileSystemSecurityManager6(securityManager);
          deliver(listener, context, event);
        }
      }
    }
  }

  private static void deliver(StorageServerEventListener listener, ContextImpl context, FileSystemEntryEvent event)
  {
    try
    {
      listener.handleEvent(context, event);
      context.commitContext();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Event listener failed on " + event.getFileSystemEntryName(), e);
      try
      {
        context.rollbackContext();
      }
      catch (StorageServerException rollbackFailure)
      {
        LogServiceFactory.getInstance().logError("Rollback failed", rollbackFailure);
      }
    }
  }
}
