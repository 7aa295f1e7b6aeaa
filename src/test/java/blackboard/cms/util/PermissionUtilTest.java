/*
 * Checks that permission changes on a context string are stored on a hidden node named
 * /users/..permissions../ followed by that context. The public principal and a user are granted,
 * listed and then removed, while a different ordinary user is entered.
 */
package blackboard.cms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHostData;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.data.user.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PermissionUtilTest
{
  @Test
  public void principalsAreGrantedAndRemovedOnTheHiddenNodeOfTheContext() throws Exception
  {
    String context = TestHostData.unique("perm");
    String node = "/users/..permissions../" + context;
    User user = TestHostData.user("usr", "NONE");
    String userPid = "BB:U:" + user.getId().toExternalString();
    List<String> principals = Arrays.asList("ALL_PRINCIPALS@PUBLIC", userPid);

    TestHostData.enter(TestHostData.user("other", "NONE"), null);
    try
    {
      // The context reports permission even before any grant; only after the removal below does
      // hasPermission turn false.
      assertTrue(PermissionUtil.hasPermission(context));
      PermissionUtil.addPermissions(context, principals);
      // After the grant, the user's entry on the hidden node holds "rw-m/rwdm".
      assertEquals("rw-m/rwdm", StoredEntries.permissions(node, userPid));
      Set<String> listed = PermissionUtil.getPrincipalListing(context).keySet();
      assertTrue(listed.toString(), listed.containsAll(principals));
      assertTrue(PermissionUtil.hasPermission(context));
      // The hidden permissions node is not treated as an enabled content area.
      assertFalse(ContentAreaUtil.isContentAreaEnabled(node));

      PermissionUtil.removePermissions(context, principals);
      // Removal deletes the user's entry entirely, but the public principal keeps an entry with
      // every flag cleared, "----/----".
      assertNull(StoredEntries.permissions(node, userPid));
      assertEquals("----/----", StoredEntries.permissions(node, "ALL_PRINCIPALS@PUBLIC"));
      listed = PermissionUtil.getPrincipalListing(context).keySet();
      assertTrue(listed.toString(), Collections.disjoint(listed, principals));
      assertFalse(PermissionUtil.hasPermission(context));
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
