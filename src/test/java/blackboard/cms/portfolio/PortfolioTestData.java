package blackboard.cms.portfolio;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.role.PortalRoleDbLoader;

/** Institution roles and portfolios the portfolio tests start from (users and courses: TestHostData). */
public final class PortfolioTestData
{
  private PortfolioTestData()
  {
  }

  /** A new institution role, given to the user as a secondary role. */
  public static PortalRole role(String prefix, User user) throws Exception
  {
    // The unique name serves as both the role id and the key it is loaded back by.
    String name = TestHostData.unique(prefix);
    TestHost.sql("insert into institution_roles (pk1, role_id, role_name) values (institution_roles_seq.nextval, '"
                 + name + "', 'Role " + name + "')");
    // Loaded back after the insert to get its Id.
    PortalRole role = PortalRoleDbLoader.Default.getInstance().loadByRoleId(name);
    // A user_roles row makes this a secondary role of the user.
    TestHost.sql("insert into user_roles (pk1, users_pk1, institution_roles_pk1) values (user_roles_seq.nextval, "
                 + pk1(user.getId()) + ", " + pk1(role.getId()) + ")");
    return role;
  }

  /**
   * Saves a portfolio owned by owner, with the description "About " plus the title.
   */
  public static Portfolio portfolio(User owner, String title, boolean available, boolean allAccounts) throws Exception
  {
    Portfolio p = new Portfolio();
    p.setOwnerId(owner.getId());
    p.setTitle(title);
    p.setDescription("About " + title);
    p.setAvailableInd(available);
    p.setAccountsAccessInd(allAccounts);
    PortfolioManager.save(p);
    return p;
  }

  /** The key of the row. */
  public static long pk1(Id id)
  {
    // Takes the text between the first and second underscore: "_42_1" gives 42. A string without
    // an underscore throws.
    return Long.parseLong(id.toExternalString().split("_")[1]);
  }
}
