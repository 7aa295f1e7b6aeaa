/*
 * Stand-in of the course-management server's alignment manager: which standards, objectives or goals (by id)
 * an item (a content-system resource or a course object) is aligned to. Kept in the database table
 * cs_item_alignment, the item by the external string of its Id.
 */
package blackboard.platform.contentsystem.service;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AlignmentManagerWrapper
{
  public List<String> loadAlignments(Id itemId) throws PersistenceException
  {
    return load(itemId.toExternalString());
  }

  public void addAlignment(Id itemId, String sogId) throws PersistenceException
  {
    String item = itemId.toExternalString();
    synchronized (AlignmentManagerWrapper.class) // copies of a folder's alignments may run at the same time
    {
      if (!load(item).contains(sogId))
      {
        update("INSERT INTO cs_item_alignment (item_id, sog_id) VALUES (?, ?)", item, sogId);
      }
    }
  }

  public void removeAlignment(Id itemId, String sogId) throws PersistenceException
  {
    update("DELETE FROM cs_item_alignment WHERE item_id = ? AND sog_id = ?", itemId.toExternalString(), sogId);
  }

  public void removeAlignmentByItemId(String itemId) throws PersistenceException
  {
    update("DELETE FROM cs_item_alignment WHERE item_id = ?", itemId);
  }

  /** Adds the alignments of the source item to the target item. */
  public void copyAlignments(Id sourceId, Id targetId) throws PersistenceException
  {
    for (String sogId : loadAlignments(sourceId))
    {
      addAlignment(targetId, sogId);
    }
  }

  private List<String> load(String itemId) throws PersistenceException
  {
    ConnectionManager cm = ConnectionManager.getDefaultInstance();
    Connection con = cm.getConnection();
    try
    {
      PreparedStatement st = con.prepareStatement(
        "SELECT sog_id FROM cs_item_alignment WHERE item_id = ? ORDER BY sog_id");
      try
      {
        st.setString(1, itemId);
        ResultSet rs = st.executeQuery();
        List<String> result = new ArrayList<String>();
        while (rs.next())
        {
          result.add(rs.getString(1));
        }
        return result;
      }
      finally
      {
        st.close();
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot load the alignments of " + itemId, e);
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }

  private void update(String sql, String... values) throws PersistenceException
  {
    ConnectionManager cm = ConnectionManager.getDefaultInstance();
    Connection con = cm.getConnection();
    try
    {
      PreparedStatement st = con.prepareStatement(sql);
      try
      {
        for (int i = 0; i < values.length; i++)
        {
          st.setString(i + 1, values[i]);
        }
        st.executeUpdate();
      }
      finally
      {
        st.close();
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot change the alignments of " + values[0], e);
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
