// Stand-in of the Bridelin storage server: the principals known to the store (XYF_PRINCIPAL_LOOKUPS). Rows are
// written on a connection of their own, so that no transaction of a context holds them.
package com.bridelin.storageServer.impl;

import com.bridelin.storageServer.api.StorageServerException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrincipalStore
{
  private static final Map<String, Long> INTERNAL_IDS = new ConcurrentHashMap<String, Long>();

  /** The internal number of a principal, given one on first use. */
  public static long internalId(String principalId) throws StorageServerException
  {
    Long known = INTERNAL_IDS.get(principalId);
    if (known != null)
    {
      return known.longValue();
    }
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        synchronized (INTERNAL_IDS)
        {
          long id = Db.number(con, "SELECT internal_principal_id FROM xyf_principal_lookups WHERE principal_id = ?", -1,
                              principalId);
          if (id < 0)
          {
            id = Db.nextId(con, "xyf_principal_lookups_seq");
            Db.update(con, "INSERT INTO xyf_principal_lookups (internal_principal_id, principal_id) VALUES (?, ?)", id,
                      principalId);
          }
          INTERNAL_IDS.put(principalId, id);
          return id;
        }
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot register principal " + principalId, e);
    }
  }

  /** {home directory, virtual server name} of a principal; nulls when none is recorded. */
  public static String[] getHome(String principalId) throws StorageServerException
  {
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        List<Object> dirs = Db.column(con, "SELECT home_directory FROM xyf_principal_lookups WHERE principal_id = ?",
                                      principalId);
        List<Object> servers = Db.column(con,
            "SELECT home_virtual_server FROM xyf_principal_lookups WHERE principal_id = ?", principalId);
        return new String[] { dirs.isEmpty() ? null : (String) dirs.get(0),
                              servers.isEmpty() ? null : (String) servers.get(0) };
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot read the home directory of " + principalId, e);
    }
  }

  public static void setHome(String principalId, String homeDirectory, String virtualServer)
    throws StorageServerException
  {
    internalId(principalId);
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        Db.update(con, "UPDATE xyf_principal_lookups SET home_directory = ?, home_virtual_server = ? "
                       + "WHERE principal_id = ?", homeDirectory, virtualServer, principalId);
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot record the home directory of " + principalId, e);
    }
  }

  public static void forget(String principalId) throws StorageServerException
  {
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        Db.update(con, "UPDATE xyf_principal_lookups SET home_directory = NULL, home_virtual_server = NULL "
                       + "WHERE principal_id = ?", principalId);
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot clean up principal " + principalId, e);
    }
  }
}
