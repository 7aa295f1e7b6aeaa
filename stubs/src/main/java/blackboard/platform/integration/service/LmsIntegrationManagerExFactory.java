/*
 * Stand-in of the course-management server's factory of the LMS integration manager. The integrations
 * are the rows of table lms_integration.
 */
package blackboard.platform.integration.service;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class LmsIntegrationManagerExFactory
{
  private static final LmsIntegrationManager INSTANCE = new LmsIntegrationManager()
  {
    public List<LmsIntegration> getAllIntegrations()
    {
      List<LmsIntegration> result = new ArrayList<LmsIntegration>();
      Connection con = ConnectionManager.getDefaultConnection();
      try
      {
        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT pk1, short_name, institution_glcid FROM lms_integration ORDER BY pk1");
        while (rs.next())
        {
          LmsIntegration integration = new LmsIntegration();
          integration.setId(Id.generateId(LmsIntegration.DATA_TYPE, rs.getLong(1)));
          integration.setShortName(rs.getString(2));
          integration.setInstitutionGlcid(rs.getString(3));
          result.add(integration);
        }
        stmt.close();
      }
      catch (SQLException e)
      {
        throw new IllegalStateException("Cannot load the LMS integrations", e);
      }
      finally
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
      return result;
    }
  };

  public static LmsIntegrationManager getInstance(boolean transactional)
  {
    return INSTANCE;
  }
}
