/*
 * Tests that the locale tool rewrites the content collection's navigation item, tab, application,
 * module type and module labels from its bundle text. The rows are first overwritten with 'x', and
 * the tool is run through main. The labels are then read back joined with '|' and must equal the
 * expected text, and a second run must leave them unchanged.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.db.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class LocaleUpdateToolTest
{
  @Test
  public void rewritesLabelsFromTheBundleOnce() throws Exception
  {
    // Setting each label to 'x' makes sure the values checked afterwards come from the tool and
    // not from the seeded data.
    TestHost.sql("update navigation_item set label='x', description='x' where internal_handle='bbcms_cp'",
                 "update tab set label='x' where internal_handle='bbcms'",
                 "update application set label='x', name='x' where application='bbcms_admin'",
                 "update module_type set title='x' where ext_ref='cms/portfolio'",
                 "update module set title='x', description='x' where ext_ref='community/cms-orgcontent'");

    assertEquals(0, TestHost.main(LocaleUpdateTool.class).exitCode);
    String labels = labels();
    // The expected string holds the columns of the five queries in order, each followed by '|'.
    assertEquals("Content Collection|The content collection folders of this course.|Content Collection|"
                 + "Content Collection Administration|Content Collection Administration|Portfolios|"
                 + "Organization Content|The content collection folders of your organizations.|", labels);

    // A second run must produce the same labels.
    assertEquals(0, TestHost.main(LocaleUpdateTool.class).exitCode);
    assertEquals(labels, labels());
  }

  /**
   * Runs the five queries on one statement and appends each column of each row followed by '|', so
   * a changed, missing or extra row changes the string.
   */
  private static String labels() throws Exception
  {
    String[] queries = { "select label, description from navigation_item where internal_handle='bbcms_cp'",
                         "select label from tab where internal_handle='bbcms'",
                         "select label, name from application where application='bbcms_admin'",
                         "select title from module_type where ext_ref='cms/portfolio'",
                         "select title, description from module where ext_ref='community/cms-orgcontent'" };
    StringBuilder sb = new StringBuilder();
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      Statement stmt = con.createStatement();
      for (String query : queries)
      {
        ResultSet rs = stmt.executeQuery(query);
        while (rs.next())
        {
          for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          {
            sb.append(rs.getString(i)).append('|');
          }
        }
      }
      stmt.close();
    }
    finally
    {
      // The connection goes back to the manager even when a query fails.
      ConnectionManager.releaseDefaultConnection(con);
    }
    return sb.toString();
  }
}
