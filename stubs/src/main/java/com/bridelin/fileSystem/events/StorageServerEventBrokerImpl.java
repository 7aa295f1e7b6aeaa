// Stand-in of the Bridelin storage server: the registered listeners and the delivery of events. Synchronous
// listeners are called at once, in the context (and transaction) of the change; when one throws, the change is
// refused. Asynchronous listeners get the events of a context after it commits, one after the other in a thread of
// the broker, each event in a context of its own (same user and security manager) that is committed afterwards.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class StorageServerEventBrokerImpl
{
  private static final List<StorageServerEventListener> SYNC = new CopyOnWriteArrayList<StorageServerEventListener>();
  private static final List<StorageServerEventListener> ASYNC = new CopyOnWriteArrayList<StorageServerEventListener>();
  private static ExecutorService _async;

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
  public static void dispatchAsync(final UserBase user, final Properties properties,
                                   final FileSystemSecurityManager6 securityManager,
                                   final List<FileSystemEntryEvent> events)
  {
    if (ASYNC.isEmpty())
    {
      return;
    }
    executor().execute(new Runnable()
    {
      public void run()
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
    });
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

  private static synchronized ExecutorService executor()
  {
    if (_async == null)
    {
      _async = Executors.newSingleThreadExecutor(new ThreadFactory()
      {
        public Thread newThread(Runnable runnable)
        {
          Thread thread = new Thread(runnable, "bridelin-async-events");
          thread.setDaemon(true);
          return thread;
        }
      });
      try
      {
        Runtime.getRuntime().addShutdownHook(new Thread("bridelin-async-events-drain")
        {
          @Override
          public void run()
          {
            StorageServerEventBrokerImpl.shutdown();
          }
        });
      }
      catch (IllegalStateException e)
      {
        // the process is ending already; the events are delivered while it waits for non-daemon threads only
      }
    }
    return _async;
  }

  /** Waits (up to a minute) until the asynchronous listeners have had the events handed on so far. */
  public static synchronized void shutdown()
  {
    if (_async != null)
    {
      _async.shutdown();
      try
      {
        _async.awaitTermination(1, TimeUnit.MINUTES);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      _async = null;
    }
  }
}
