// Stand-in of the Bridelin storage server: registers a listener object for one of the listener interfaces it
// implements, and calls the interface's method for the events of that kind.
package com.bridelin.fileSystem.events;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CommentEvent;
import com.bridelin.storageServer.api.CommentListener;
import com.bridelin.storageServer.api.FileSystemEntryACLChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryACLChangedListener;
import com.bridelin.storageServer.api.FileSystemEntryChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryChangedListener;
import com.bridelin.storageServer.api.FileSystemEntryCopiedEvent;
import com.bridelin.storageServer.api.FileSystemEntryCopiedListener;
import com.bridelin.storageServer.api.FileSystemEntryCreatedEvent;
import com.bridelin.storageServer.api.FileSystemEntryCreatedListener;
import com.bridelin.storageServer.api.FileSystemEntryDeletedEvent;
import com.bridelin.storageServer.api.FileSystemEntryDeletedListener;
import com.bridelin.storageServer.api.FileSystemEntryEvent;
import com.bridelin.storageServer.api.FileSystemEntryMovedEvent;
import com.bridelin.storageServer.api.FileSystemEntryMovedListener;
import com.bridelin.storageServer.api.FileSystemEntryPropertyAddedEvent;
import com.bridelin.storageServer.api.FileSystemEntryPropertyAddedListener;
import com.bridelin.storageServer.api.FileSystemEntryPropertyChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryPropertyChangedListener;
import com.bridelin.storageServer.api.FileSystemEntryReadEvent;
import com.bridelin.storageServer.api.FileSystemEntryReadListener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class ListenerShim implements StorageServerEventListener
{
  /** The listener interfaces of the store and the events each one receives. */
  private static final Class<?>[][] KINDS = {
    { FileSystemEntryCreatedListener.class, FileSystemEntryCreatedEvent.class },
    { FileSystemEntryChangedListener.class, FileSystemEntryChangedEvent.class },
    { FileSystemEntryCopiedListener.class, FileSystemEntryCopiedEvent.class },
    { FileSystemEntryMovedListener.class, FileSystemEntryMovedEvent.class },
    { FileSystemEntryDeletedListener.class, FileSystemEntryDeletedEvent.class },
    { FileSystemEntryReadListener.class, FileSystemEntryReadEvent.class },
    { FileSystemEntryPropertyAddedListener.class, FileSystemEntryPropertyAddedEvent.class },
    { FileSystemEntryPropertyChangedListener.class, FileSystemEntryPropertyChangedEvent.class },
    { FileSystemEntryACLChangedListener.class, FileSystemEntryACLChangedEvent.class },
    { CommentListener.class, CommentEvent.class } };

  private final EventListener _listener;
  private final Class<EventListener> _listensFor;

  public ListenerShim(EventListener listener, Class<EventListener> listensFor)
  {
    _listener = listener;
    _listensFor = listensFor;
  }

  /** The listener interfaces of the store that the object implements. */
  @SuppressWarnings("unchecked")
  public static Class<EventListener>[] getListensFor(EventListener listener)
  {
    List<Class<EventListener>> kinds = new ArrayList<Class<EventListener>>();
    for (Class<?>[] kind : KINDS)
    {
      if (kind[0].isInstance(listener))
      {
        kinds.add((Class<EventListener>) kind[0]);
      }
    }
    return kinds.toArray(new Class[kinds.size()]);
  }

  public boolean listensTo(FileSystemEntryEvent event)
  {
    for (Class<?>[] kind : KINDS)
    {
      if (kind[0] == _listensFor && kind[1] == event.getClass())
      {
        return true;
      }
    }
    return false;
  }

  public void handleEvent(Context context, FileSystemEntryEvent event) throws Exception
  {
    if (event instanceof FileSystemEntryCreatedEvent)
    {
      ((FileSystemEntryCreatedListener) _listener).fileSystemEntryCreated(context, (FileSystemEntryCreatedEvent) event);
    }
    else if (event instanceof FileSystemEntryChangedEvent)
    {
      ((FileSystemEntryChangedListener) _listener).fileSystemEntryChanged(context, (FileSystemEntryChangedEvent) event);
    }
    else if (event instanceof FileSystemEntryCopiedEvent)
    {
      ((FileSystemEntryCopiedListener) _listener).fileSystemEntryCopied(context, (FileSystemEntryCopiedEvent) event);
    }
    else if (event instanceof FileSystemEntryMovedEvent)
    {
      ((FileSystemEntryMovedListener) _listener).fileSystemEntryMoved(context, (FileSystemEntryMovedEvent) event);
    }
    else if (event instanceof FileSystemEntryDeletedEvent)
    {
      ((FileSystemEntryDeletedListener) _listener).fileSystemEntryDeleted(context, (FileSystemEntryDeletedEvent) event);
    }
    else if (event instanceof FileSystemEntryReadEvent)
    {
      ((FileSystemEntryReadListener) _listener).fileSystemEntryRead(context, (FileSystemEntryReadEvent) event);
    }
    else if (event instanceof FileSystemEntryPropertyAddedEvent)
    {
      ((FileSystemEntryPropertyAddedListener) _listener)
          .fileSystemEntryPropertyAdded(context, (FileSystemEntryPropertyAddedEvent) event);
    }
    else if (event instanceof FileSystemEntryPropertyChangedEvent)
    {
      ((FileSystemEntryPropertyChangedListener) _listener)
          .fileSystemEntryPropertyChanged(context, (FileSystemEntryPropertyChangedEvent) event);
    }
    else if (event instanceof FileSystemEntryACLChangedEvent)
    {
      ((FileSystemEntryACLChangedListener) _listener)
          .fileSystemEntryACLChanged(context, (FileSystemEntryACLChangedEvent) event);
    }
    else if (event instanceof CommentEvent)
    {
      ((CommentListener) _listener).commentsChanged(context, (CommentEvent) event);
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof ListenerShim && ((ListenerShim) obj)._listener.equals(_listener)
           && ((ListenerShim) obj)._listensFor == _listensFor;
  }

  @Override
  public int hashCode()
  {
    return _listener.hashCode() * 31 + _listensFor.hashCode();
  }
}
