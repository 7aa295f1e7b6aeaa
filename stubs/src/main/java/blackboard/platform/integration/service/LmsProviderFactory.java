/*
 * Stand-in of the course-management server's factory of LMS integration providers. The content-system
 * provider of an integration keeps whether the integrated LMS is offered the content system in the
 * integration's row (column cs_available of table lms_integration, 'Y' or 'N').
 */
package blackboard.platform.integration.service;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.integration.provider.ContentSystemProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LmsProviderFactory
{
  public static ContentSystemProvider getContentSystemProvider(final Id integrationId)
  {
    return new ContentSystemProvider()
    {
      public void updateContentSystemAvailability(boolean available)
      {
        Connection con = ConnectionManager.getDefaultConnection();
        try
        {
          PreparedStatement stmt = con.prepareStatement("UPDATE lms_integration SET cs_available = ? WHERE pk1 = ?");
          stmt.setString(1, available ? "Y" : "N");
          stmt.setLong(2, ((PkId) integrationId).getPk1());
          stmt.executeUpdate();
          stmt.close();
        }
        catch (SQLException e)
        {
          throw new IllegalStateException("Cannot update the LMS integration " + integrationId, e);
        }
        finally
        {
          ConnectionManager.releaseDefaultConnection(con);
        }
      }
    };
  }
}
