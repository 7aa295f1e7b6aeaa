/*
 * Inserts a uniquely named LMS integration row with string-built SQL. It then switches the content
 * collection view off and on and reads the row's cs_available flag after each change. The setting
 * is switched back on in finally, so later tests see it enabled.
 */
package blackboard.cms.integration;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.util.CSConfig;
import blackboard.db.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** A change of the content system's settings tells each integrated LMS whether it is offered the content system. */
public class SettingChangeEventListenerTest
{
  @Test
  public void integratedSystemsFollowTheContentCollectionView() throws Exception
  {
    String lms = TestHostData.unique("lms");
    // The unique short name keeps this row apart from rows of other runs.
    TestHost.sql("insert into lms_integration (pk1, short_name) values (lms_integration_seq.nextval, '" + lms + "')");
    try
    {
      CSConfig.setContentCollectionViewEnabled(false);
      // With the view off, the integrated system is expected to be marked as not offered: N.
      assertEquals("N", available(lms));
    }
    finally
    {
      CSConfig.setContentCollectionViewEnabled(true);
    }
    // Switching the view back on is expected to set the flag to Y.
    assertEquals("Y", available(lms));
  }

  private static String available(String lms) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      ResultSet rs = con.createStatement().executeQuery("select cs_available from lms_integration where short_name = '"
                                                        + lms + "'");
      // The row inserted above is expected to exist, so the first result is read without a check.
      rs.next();
      return rs.getString(1);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}
