// Stand-in of the Bridelin storage server: finds and creates property definitions (XYF_PROPERTY_DEFINITIONS).
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.impl.Db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PropertyDefinitionManager
{
  private static final String SELECT = "SELECT propdef_id, namespace, name, property_type "
                                       + "FROM xyf_property_definitions ";

  /** The definition of that namespace and name; null when there is none. */
  public static PropertyDefinition findPropertyDefinition(String namespace, String name, Context ctx)
    throws StorageServerException
  {
    return find(connection(ctx), "WHERE namespace = ? AND name = ?", namespace, name);
  }

  public static PropertyDefinition findPropertyDefinition(long id, Context ctx) throws StorageServerException
  {
    return find(connection(ctx), "WHERE propdef_id = ?", id);
  }

  /** Creates a definition; only administrator contexts may. */
  public static PropertyDefinition createPropertyDefinition(String namespace, String name, int type, boolean indexed,
                                                            boolean isPublic, boolean writable, boolean deleteable,
                                                            boolean computed, boolean catalog, String description,
                                                            Context ctx)
    throws StorageServerException, DuplicatePropertyDefinitionException
  {
    if (!ctx.isAdminSecurityManager())
    {
      throw new StorageServerException("Only administrators may define properties");
    }
    Connection con = connection(ctx);
    if (find(con, "WHERE namespace = ? AND name = ?", namespace, name) != null)
    {
      throw new DuplicatePropertyDefinitionException("The property " + namespace + ":" + name + " is defined already");
    }
    try
    {
      long id = Db.nextId(con, "xyf_property_definitions_seq");
      Db.update(con, "INSERT INTO xyf_property_definitions (propdef_id, namespace, name, property_type, indexed_flag, "
                     + "public_flag, writable_flag, deleteable_flag, computed_flag, catalog_flag, description) "
                     + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, namespace, name, type, indexed, isPublic,
                writable, deleteable, computed, catalog, description);
      return new PropertyDefinition(id, namespace, name, type);
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot define the property " + namespace + ":" + name, e);
    }
  }

  private static Connection connection(Context ctx) throws StorageServerException
  {
    return ((ContextImpl) ctx).getConnection();
  }

  private static PropertyDefinition find(Connection con, String where, Object... args) throws StorageServerException
  {
    try
    {
      PreparedStatement stmt = Db.prepare(con, SELECT + where, args);
      try
      {
        ResultSet rs = stmt.executeQuery();
        if (!rs.next())
        {
          return null;
        }
        return new PropertyDefinition(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getInt(4));
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot read property definitions", e);
    }
  }
}
