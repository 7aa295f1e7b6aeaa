/*
 * Stand-in of the course-management server's course role loader: reads table course_roles (one row
 * per course membership role: course_role = the role's identifier, its names in courses and in
 * organizations).
 */
package blackboard.platform.security.persist;

import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.CourseRole;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CourseRoleDbLoader
{
  private static final String SELECT = "SELECT course_role, course_name, org_name FROM course_roles";

  public static class Default
  {
    private static final CourseRoleDbLoader INSTANCE = new CourseRoleDbLoader();

    public static CourseRoleDbLoader getInstance()
    {
      return INSTANCE;
    }
  }

  public List<CourseRole> loadAll() throws PersistenceException
  {
    return load(SELECT + " ORDER BY pk1", null);
  }

  public CourseRole loadByIdentifier(String identifier) throws PersistenceException
  {
    List<CourseRole> roles = load(SELECT + " WHERE course_role = ?", identifier);
    if (roles.isEmpty())
    {
      throw new KeyNotFoundException("No course role " + identifier);
    }
    return roles.get(0);
  }

  private static List<CourseRole> load(String sql, String identifier) throws PersistenceException
  {
    List<CourseRole> roles = new ArrayList<CourseRole>();
    Connection con = ConnectionManager.getDefaultConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = con.prepareStatement(sql);
      if (identifier != null)
      {
        stmt.setString(1, identifier);
      }
      rs = stmt.executeQuery();
      while (rs.next())
      {
        roles.add(new CourseRole(rs.getString(1), rs.getString(2), rs.getString(3)));
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot load course roles", e);
    }
    finally
    {
      DbUtil.close(rs);
      DbUtil.close(stmt);
      ConnectionManager.releaseDefaultConnection(con);
    }
    return roles;
  }
}
