// Stand-in of the Bridelin storage server: a document store (XYF_DOCUMENT_STORES); its name ("1", ...) ends the ids
// of the entries kept in it. One asked for by display name is made when there is none yet.
package com.bridelin.storageServer.admin.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.impl.Db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class DocumentStore
{
  private final String _name;

  private DocumentStore(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public static synchronized DocumentStore findDocumentStoreByDisplayName(String displayName)
    throws StorageServerException
  {
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        List<Object> names = Db.column(con, "SELECT docstore_name FROM xyf_document_stores WHERE display_name = ?",
                                       displayName);
        if (!names.isEmpty())
        {
          return new DocumentStore((String) names.get(0));
        }
        String name = String.valueOf(Db.nextId(con, "xyf_document_stores_seq"));
        Db.update(con, "INSERT INTO xyf_document_stores (docstore_name, display_name) VALUES (?, ?)", name,
                  displayName);
        return new DocumentStore(name);
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot find the document store " + displayName, e);
    }
  }

  /** The store of that name; null when there is none. */
  public static DocumentStore findDocumentStoreByName(String name) throws StorageServerException
  {
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        List<Object> names = Db.column(con, "SELECT docstore_name FROM xyf_document_stores WHERE docstore_name = ?",
                                       name);
        return names.isEmpty() ? null : new DocumentStore(name);
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot find the document store " + name, e);
    }
  }

  public static String[] getAllDocumentStoreNames(Context context) throws StorageServerException
  {
    try
    {
      Connection con = Db.separateConnection();
      try
      {
        List<Object> names = Db.column(con, "SELECT docstore_name FROM xyf_document_stores ORDER BY docstore_name");
        return names.toArray(new String[names.size()]);
      }
      finally
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot list the document stores", e);
    }
  }
}
