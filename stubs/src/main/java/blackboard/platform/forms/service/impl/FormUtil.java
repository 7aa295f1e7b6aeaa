/*
 * Stand-in of the course-management server's form helpers.
 */
package blackboard.platform.forms.service.impl;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FormUtil
{
  /** Counts the rows of an association table (with column form_pk1) that belong to a form. */
  public static class LoadCountByAssociatedFormIdQuery
  {
    private final Id _formId;
    private final String _table;
    private int _count;

    public LoadCountByAssociatedFormIdQuery(Id formId, String table)
    {
      _formId = formId;
      _table = table;
    }

    public void run() throws PersistenceException
    {
      Connection con = ConnectionManager.getDefaultConnection();
      try
      {
        PreparedStatement stmt = con.prepareStatement("SELECT COUNT(*) FROM " + _table + " WHERE form_pk1 = ?");
        try
        {
          stmt.setLong(1, ((PkId) _formId).getPk1());
          ResultSet rs = stmt.executeQuery();
          rs.next();
          _count = rs.getInt(1);
        }
        finally
        {
          stmt.close();
        }
      }
      catch (SQLException e)
      {
        throw new PersistenceException("Cannot count the rows of " + _table + " of form " + _formId, e);
      }
      finally
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
    }

    public int getCount()
    {
      return _count;
    }
  }
}
