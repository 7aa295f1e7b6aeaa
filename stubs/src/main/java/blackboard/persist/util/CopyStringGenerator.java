/*
 * Stand-in of the course-management server's generator of copy names: the first of "<value> (1)",
 * "<value> (2)", ... that no row of the map's table holds in the property's column.
 */
package blackboard.persist.util;

import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class CopyStringGenerator
{
  private final DbObjectMap _map;
  private final String _property;
  private final String _value;

  public CopyStringGenerator(DbObjectMap map, String property, String value)
  {
    _map = map;
    _property = property;
    _value = value;
  }

  public String getNextValue() throws PersistenceException
  {
    String column = _map.getMapping(_property).getColumns()[0];
    Set<String> taken = new HashSet<String>();
    Connection con = ConnectionManager.getDefaultConnection();
    PreparedStatement stmt = null;
    ResultSet rst = null;
    try
    {
      stmt = con.prepareStatement("SELECT " + column + " FROM " + _map.getTableName() + " WHERE " + column
                                  + " LIKE ? ESCAPE '!'");
      stmt.setString(1, _value.replace("!", "!!").replace("%", "!%").replace("_", "!_") + " (%)");
      rst = stmt.executeQuery();
      while (rst.next())
      {
        taken.add(rst.getString(1));
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot read the names in " + _map.getTableName(), e);
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
      ConnectionManager.releaseDefaultConnection(con);
    }
    for (int i = 1;; i++)
    {
      String candidate = _value + " (" + i + ")";
      if (!taken.contains(candidate))
      {
        return candidate;
      }
    }
  }
}
