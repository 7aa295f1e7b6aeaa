// Stand-in of the Bridelin storage server: a context: one JDBC transaction, taken on first use (inside a host
// transaction it joins it); events for asynchronous listeners are handed on when it commits.
package com.bridelin.security;

import blackboard.db.ConnectionManager;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.events.StorageServerEventBrokerImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryEvent;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.impl.PlugIns;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.FileSystemStandardSecurityManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ContextImpl implements Context
{
  private final UserBase _user;
  private final Properties _properties;
  private final ContextConfigData _configData;
  private FileSystemSecurityManager6 _securityManager = FileSystemStandardSecurityManager.getInstance();
  private Connection _con;
  private Savepoint _joinedAt;
  private final List<FileSystemEntryEvent> _pendingEvents = new ArrayList<FileSystemEntryEvent>();

  public ContextImpl(UserBase user, Properties properties)
  {
    this(user, properties, new ContextConfigData());
  }

  protected ContextImpl(UserBase user, Properties properties, ContextConfigData configData)
  {
    _user = user;
    _properties = properties == null ? new Properties() : properties;
    _configData = configData;
  }

  public UserBase getContextUser()
  {
    return _user;
  }

  public Properties getProperties()
  {
    return _properties;
  }

  public VirtualServer getVirtualServer()
  {
    return VirtualServer.getDefaultVirtualServer();
  }

  public ContextConfigData getContextConfigData()
  {
    return _configData;
  }

  /** The connection of this context's transaction. */
  public Connection getConnection() throws StorageServerException
  {
    forgetEndedTransaction();
    if (_con == null)
    {
      PlugIns.setUp();
    }
    if (_con == null)
    {
      try
      {
        ConnectionManager cm = ConnectionManager.getDefaultInstance();
        Connection con = cm.getConnection();
        if (cm.isInTransaction(null))
        {
          _joinedAt = con.setSavepoint();
        }
        else
        {
          con.setAutoCommit(false);
        }
        _con = con;
      }
      catch (SQLException e)
      {
        throw new StorageServerException("No database connection for the context", e);
      }
    }
    return _con;
  }

  /** Remembers an event for the asynchronous listeners; they get it once the context commits. */
  public void addPendingEvent(FileSystemEntryEvent event)
  {
    _pendingEvents.add(event);
  }

  public void commitContext() throws StorageServerException
  {
    forgetEndedTransaction();
    if (_con != null)
    {
      try
      {
        if (_joinedAt == null)
        {
          _con.commit();
        }
      }
      catch (SQLException e)
      {
        throw new StorageServerException("Commit failed", e);
      }
      finally
      {
        release();
      }
    }
    if (!_pendingEvents.isEmpty())
    {
      List<FileSystemEntryEvent> events = new ArrayList<FileSystemEntryEvent>(_pendingEvents);
      _pendingEvents.clear();
      StorageServerEventBrokerImpl.dispatchAsync(_user, _properties, _securityManager, events);
    }
  }

  public void rollbackContext() throws StorageServerException
  {
    _pendingEvents.clear();
    forgetEndedTransaction();
    if (_con != null)
    {
      try
      {
        if (_joinedAt == null)
        {
          _con.rollback();
        }
        else
        {
          _con.rollback(_joinedAt);
        }
      }
      catch (SQLException e)
      {
        throw new StorageServerException("Rollback failed", e);
      }
      finally
      {
        release();
      }
    }
  }

  /** The host transaction this context joined has ended (its changes went with it): the context starts afresh. */
  private void forgetEndedTransaction()
  {
    try
    {
      if (_joinedAt != null && _con.isClosed())
      {
        _con = null;
        _joinedAt = null;
      }
    }
    catch (SQLException e)
    {
      _con = null;
      _joinedAt = null;
    }
  }

  private void release()
  {
    Connection con = _con;
    boolean joined = _joinedAt != null;
    _con = null;
    _joinedAt = null;
    try
    {
      if (!joined)
      {
        con.setAutoCommit(true);
      }
    }
    catch (SQLException e)
    {
      // the connection is closed below in any case
    }
    ConnectionManager.releaseDefaultConnection(con);
  }

  public FileSystemSecurityManager6 getContextFileSystemSecurityManager6()
  {
    return _securityManager;
  }

  public void setFileSystemSecurityManager6(FileSystemSecurityManager6 securityManager)
  {
    _securityManager = securityManager;
  }

  public boolean isAdminSecurityManager()
  {
    return _securityManager instanceof FileSystemAdminSecurityManager;
  }

  public boolean isEntryReadable(FileSystemEntry entry) throws BridelinException
  {
    return _securityManager.isEntryReadable(entry);
  }

  public boolean isEntryWriteable(FileSystemEntry entry) throws BridelinException
  {
    return _securityManager.isEntryWriteable(entry);
  }

  public boolean isEntryDeleteable(FileSystemEntry entry) throws BridelinException
  {
    return _securityManager.isEntryDeleteable(entry);
  }

  public boolean isEntryPermissionable(FileSystemEntry entry) throws BridelinException
  {
    return _securityManager.isEntryPermissionable(entry);
  }

  public boolean isEntryReadable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return _securityManager.isEntryReadable(entry, principal);
  }

  public boolean isEntryWriteable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return _securityManager.isEntryWriteable(entry, principal);
  }

  public boolean isEntryDeleteable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return _securityManager.isEntryDeleteable(entry, principal);
  }

  public boolean isEntryPermissionable(FileSystemEntry entry, Principal principal) throws BridelinException
  {
    return _securityManager.isEntryPermissionable(entry, principal);
  }

  public boolean isEntryOwner(FileSystemEntry entry) throws BridelinException
  {
    return _securityManager.isEntryOwner(entry);
  }

  public boolean isEntryUnlocked(FileSystemEntry entry) throws BridelinException
  {
    return _securityManager.isEntryUnlocked(entry);
  }
}
