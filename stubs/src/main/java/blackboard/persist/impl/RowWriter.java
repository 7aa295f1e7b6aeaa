/*
 * Stand-in helper of the course-management server's persisters: inserts the row of an object whose Id is
 * not set (pk1 from the sequence <table>_seq) or updates it; date mappings get the current time.
 */
package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class RowWriter
{
  public static void store(DbObjectMap map, Object obj, Connection con) throws SQLException, PersistenceException
  {
    Mapping pk = map.getPrimaryKeyMapping();
    Object key = pk == null ? null : map.getValue(obj, pk);
    if (pk != null && key instanceof Id && ((Id) key).isSet())
    {
      update(map, obj, pk, key, con);
    }
    else
    {
      insert(map, obj, pk, con);
    }
  }

  private static void insert(DbObjectMap map, Object obj, Mapping pk, Connection con)
    throws SQLException, PersistenceException
  {
    Calendar now = Calendar.getInstance();
    List<Mapping> mappings = new ArrayList<Mapping>();
    List<Object> values = new ArrayList<Object>();
    Id newId = null;
    for (Mapping m : map.getMappingList())
    {
      if (!DbObjectMap.isStored(m))
      {
        continue;
      }
      if (m == pk && m.getInsertUse() == Mapping.Use.OUTPUT && m instanceof IdMapping)
      {
        newId = Id.generateId(((IdMapping) m).getDataType(), nextPk1(map.getTableName(), con));
        mappings.add(m);
        values.add(newId);
        continue;
      }
      if (m.getInsertUse() != Mapping.Use.INPUT)
      {
        continue;
      }
      Object value = map.getValue(obj, m);
      if (m instanceof DateModifiedMapping || (m instanceof DateCreatedMapping && value == null))
      {
        value = now;
        map.setValue(obj, m, value);
      }
      mappings.add(m);
      values.add(value);
    }
    StringBuilder cols = new StringBuilder();
    StringBuilder marks = new StringBuilder();
    for (Mapping m : mappings)
    {
      for (String col : m.getColumns())
      {
        cols.append(cols.length() > 0 ? ", " : "").append(col);
        marks.append(marks.length() > 0 ? ", ?" : "?");
      }
    }
    String sql = "INSERT INTO " + map.getTableName() + " (" + cols + ") VALUES (" + marks + ")";
    execute(con, sql, mappings, values);
    if (newId != null)
    {
      map.setValue(obj, pk, newId);
    }
  }

  private static void update(DbObjectMap map, Object obj, Mapping pk, Object key, Connection con)
    throws SQLException, PersistenceException
  {
    List<Mapping> mappings = new ArrayList<Mapping>();
    List<Object> values = new ArrayList<Object>();
    StringBuilder set = new StringBuilder();
    for (Mapping m : map.getMappingList())
    {
      if (!DbObjectMap.isStored(m) || m == pk || m.getUpdateUse() != Mapping.Use.INPUT)
      {
        continue;
      }
      Object value = map.getValue(obj, m);
      if (m instanceof DateModifiedMapping)
      {
        value = Calendar.getInstance();
        map.setValue(obj, m, value);
      }
      for (String col : m.getColumns())
      {
        set.append(set.length() > 0 ? ", " : "").append(col).append(" = ?");
      }
      mappings.add(m);
      values.add(value);
    }
    if (set.length() == 0)
    {
      return;
    }
    StringBuilder where = new StringBuilder();
    for (String col : pk.getColumns())
    {
      where.append(where.length() > 0 ? " AND " : "").append(col).append(" = ?");
    }
    mappings.add(pk);
    values.add(key);
    String sql = "UPDATE " + map.getTableName() + " SET " + set + " WHERE " + where;
    if (execute(con, sql, mappings, values) == 0)
    {
      throw new KeyNotFoundException("No row " + key + " in " + map.getTableName());
    }
  }

  private static int execute(Connection con, String sql, List<Mapping> mappings, List<Object> values)
    throws SQLException, PersistenceException
  {
    PreparedStatement stmt = con.prepareStatement(sql);
    try
    {
      int pos = 1;
      for (int i = 0; i < mappings.size(); i++)
      {
        pos += mappings.get(i).marshall(DatabaseContainer.getDefaultInstance(), stmt, pos, values.get(i));
      }
      return stmt.executeUpdate();
    }
    finally
    {
      DbUtil.close(stmt);
    }
  }

  /** The next value of the table's sequence <table>_seq. */
  public static long nextPk1(String table, Connection con) throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement("SELECT NEXT VALUE FOR " + table + "_seq");
    ResultSet rst = null;
    try
    {
      rst = stmt.executeQuery();
      rst.next();
      return rst.getLong(1);
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }
  }
}
