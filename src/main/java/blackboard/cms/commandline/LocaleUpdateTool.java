/*
 * Rewrites the labels, titles and descriptions of content-system applications, navigation items, a
 * tab, module types and modules in the database, using strings from the "cs_database_values"
 * resource bundle. run first stores the bundle and the default connection in fields, then calls
 * the update helpers for a fixed list of handles. Each helper builds bundle keys from a prefix and
 * the handle and passes them to runSQL, which runs a parameterized update on the shared
 * connection. The fields must be set before any helper runs, so the helpers are only usable from
 * within run.
 */
package blackboard.cms.commandline;

import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.db.logging.Logger;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LocaleUpdateTool implements CommandLineTool
{

  /**
   * Shared by every runSQL call in one run; it is null outside run because the finally block
   * releases and clears it.
   */
  private Connection _con = null;
  /**
   * Supplies every string written; keys take the form "<prefix>.<handle>.<field>".
   */
  private BbResourceBundle _dbBundle;

  public int run(Logger logger) throws Exception
  {
    try
    {
      BundleManager bundleManager = BundleManagerFactory.getInstance();
      _dbBundle = bundleManager.getBundle("cs_database_values");

      _con = ConnectionManager.getDefaultConnection();

      updateNavigationApplication("bbcms");
      updateNavigationApplication("bbcms_admin");
      updateNavigationApplication("bbcms-portfolio");
      updateNavigationApplication("bbcms-linkcheck");
      updateNavigationApplication("bbcms-extractor");
      updateNavigationApplication("bbcms_lo_catalog");

      // Each handle is matched against navigation_item.internal_handle; a handle with no matching
      // row updates nothing and raises no error.
      updateNavigationItem("bbcms");
      updateNavigationItem("bbcms_cp");
      updateNavigationItem("bbcms_lo_catalog");
      updateNavigationItem("bbcms_admin_manage_content");
      updateNavigationItem("bbcms_admin_manage_portfolios");
      updateNavigationItem("bbcms_admin_lo_catalog");
      updateNavigationItem("bbcms_admin_custom_metadata");
      updateNavigationItem("bbcms_admin_ereserves");
      updateNavigationItem("bbcms_admin_virtual_harddrive");
      updateNavigationItem("bbcms_admin_configure_webdav");
      updateNavigationItem("bbcms_admin_display_options");
      updateNavigationItem("bbcms_admin_settings");
      updateNavigationItem("bbcms_admin_technical_settings");
      updateNavigationItem("bbcms_admin_system_info");
      updateNavigationItem("bbcms-course-portfolio");
      updateNavigationItem("bbcms-course-portfolio-cp");
      updateNavigationItem("bbcms-linkcheck-cp");
      updateNavigationItem("bbcms-extractor-cp");
      updateNavigationItem("bbcms_admin_course_cs_extractor");
      updateNavigationItem("bbcms_admin_org_cs_extractor");

      updateTab("bbcms");

      // Each module type and its module are updated with the same reference.
      updateModuleType("cms/workflow");
      updateModule("cms/workflow");

      updateModuleType("cms/portfolio");
      updateModule("cms/portfolio");

      updateModuleType("cms/bookmarks");
      updateModule("cms/bookmarks");

      updateModuleType("cms/searchcontent");
      updateModule("cms/searchcontent");

      updateModuleType("cms/mycontent");
      updateModule("cms/mycontent");

      updateModuleType("cms/instcontent");
      updateModule("cms/instcontent");

      updateModuleType("cms/coursecontent");
      updateModule("cms/coursecontent");

      // Here the module reference differs from the type reference: "community/cms-orgcontent"
      // versus "cms/orgcontent".
      updateModuleType("cms/orgcontent");
      updateModule("community/cms-orgcontent");

      updateModuleType("cms/interfolio");
      updateModule("cms/interfolio");
    }
    finally
    {
      // Runs even when an update throws, so the connection is always handed back; the exception
      // still propagates, and 0 is returned only when every update succeeded.
      ConnectionManager.releaseDefaultConnection(_con);
      _con = null;
    }

    return 0;
  }

  /**
   * For example, handle "bbcms_cp" reads "navitem.bbcms_cp.label" and
   * "navitem.bbcms_cp.description".
   */
  private void updateNavigationItem(String handle) throws SQLException
  {
    String sql = "update navigation_item set label=?, description=? where internal_handle=?";
    String[] params = new String[3];
    params[0] = _dbBundle.getString("navitem." + handle + ".label");
    params[1] = _dbBundle.getString("navitem." + handle + ".description");
    params[2] = handle;

    runSQL(sql, params);
  }

  private void updateTab(String handle) throws SQLException
  {
    String sql = "update tab set label=? where internal_handle=?";
    String[] params = new String[2];
    params[0] = _dbBundle.getString("tab." + handle + ".label");
    params[1] = handle;

    runSQL(sql, params);
  }

  /**
   * Both the label and name columns receive the string under the same "application.<name>.label"
   * key.
   */
  private void updateNavigationApplication(String application) throws SQLException
  {
    String sql = "update application set label=?, name=? where application=?";
    String[] params = new String[3];
    params[0] = _dbBundle.getString("application." + application + ".label");
    params[1] = _dbBundle.getString("application." + application + ".label");
    params[2] = application;

    runSQL(sql, params);
  }

  /**
   * Only the title column changes, read from "module-type.<extRef>.label".
   */
  private void updateModuleType(String extRef) throws SQLException
  {
    String sql = "update module_type set title=? where ext_ref=?";
    String[] params = new String[2];
    params[0] = _dbBundle.getString("module-type." + extRef + ".label");
    params[1] = extRef;

    runSQL(sql, params);
  }

  /**
   * For extRef "cms/workflow" the keys are "module.cms/workflow.label" and
   * "module.cms/workflow.description".
   */
  private void updateModule(String extRef) throws SQLException
  {
    String sql = "update module set title=?, description=? where ext_ref=?";
    String[] params = new String[3];
    params[0] = _dbBundle.getString("module." + extRef + ".label");
    params[1] = _dbBundle.getString("module." + extRef + ".description");
    params[2] = extRef;

    runSQL(sql, params);
  }

  /**
   * Parameters are bound in array order to placeholders 1 to n, so the array order must match the
   * order of "?" in the SQL.
   */
  private void runSQL(String sql, String[] params) throws SQLException
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = _con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
      {
        stmt.setString(i + 1, params[i]);
      }
      stmt.execute();
    }
    finally
    {
      // Closes the statement even when binding or execution fails.
      DbUtil.close(stmt);
    }
  }

  /**
   * Takes no arguments; the set of rows to update is fixed in run.
   */
  public static void main(String[] args)
  {
    LocaleUpdateTool lut = new LocaleUpdateTool();
    CommandLine.runCommandLineTool(lut, false);
  }

}
