// Stand-in of the Bridelin storage server: a document store (XYF_DOCUMENT_STORES). Top-level directories are kept
// in one; its name ("1", "2", ...) is the second part of the ids of their entries. A store asked for by display name
// is made when there is none yet.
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
  private final String _displayName;

  private DocumentStore(String name, String displayName)
  {
    _name = name;
    _displayName = displayName;
  }

  public String getName()
  {
    return _name;
  }

  public String getDisplayName()
  {
    return _displayName;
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
          return new DocumentStore((String) names.get(0), displayName);
        }
        String name = String.valueOf(Db.nextId(con, "xyf_document_stores_seq"));
        Db.update(con, "INSERT INTO xyf_document_stores (docstore_name, display_name) VALUES (?, ?)", name,
                  displayName);
        return new DocumentStore(name, displayName);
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
        List<Object> displayNames = Db.column(con, "SELECT display_name FROM xyf_document_stores "
                                                   + "WHERE docstore_name = ?", name);
        return displayNames.isEmpty() ? null : new DocumentStore(name, (String) displayNames.get(0));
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
