/*
 * Checks the group membership the principal manager gives a user: system and institution role
 * groups, the role and course groups of an available course, only the role group of an unavailable
 * one, the same groups for an observer, and none once the user is made unavailable. It also looks
 * up group principals by id and an unknown user.
 */
package blackboard.cms.bridelin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;

import com.bridelin.security.api.PrincipalManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The storage server's principals, as the plug-in named by bridelin.principalManager gives them. */
public class BlackboardPrincipalMgrTest
{
  @Test
  public void givesUsersTheirCourseRoleAndSystemGroupsWhileTheyAreAvailable() throws Exception
  {
    User user = TestHostData.user("member", "NONE");
    User parent = TestHostData.user("observer", "NONE");
    Course course = TestHostData.course("groupcourse");
    Course closed = TestHostData.course("closedcourse");
    TestHostData.enrol(course, user, "INSTRUCTOR");
    TestHostData.enrol(closed, user, "STUDENT");
    // Makes the closed course unavailable and records parent as an observer of user, both straight
    // in the tables.
    TestHost.sql("update course_main set available_ind = 'N' where course_id = '" + closed.getCourseId() + "'",
                 "insert into observer_association (pk1, observer_pk1, users_pk1) select "
                 + "observer_association_seq.nextval, o.pk1, u.pk1 from users o, users u where o.user_id = '"
                 + parent.getUserName()
                 + "' and u.user_id = '" + user.getUserName() + "'");
    String courseGroup = "G:CG:" + course.getCourseId();
    String roleGroup = "G:CR:" + course.getCourseId() + ":INSTRUCTOR";
    // students of an unavailable course keep only its role group
    String closedRoleGroup = "G:CR:" + closed.getCourseId() + ":STUDENT";
    TestHostData.enter(user, null);
    try
    {
      assertEquals(set("G:SR:NONE", "G:IR:DEFAULT", roleGroup, courseGroup, closedRoleGroup), groups(user));
      // observers have the course groups of the users they observe
      assertEquals(set("G:SR:NONE", "G:IR:DEFAULT", roleGroup, courseGroup, closedRoleGroup), groups(parent));
      assertEquals(roleGroup, PrincipalManager.findPrincipalBase(roleGroup).getPrincipalID());
      assertEquals(courseGroup, PrincipalManager.findPrincipalBase(courseGroup).getPrincipalID());
      // An id that names no user gives null.
      assertNull(PrincipalManager.findUser("BB:U:_999999999_1"));
    }
    finally
    {
      TestHostData.leave();
    }

    // Making the user unavailable must empty their groups, checked in a fresh context.
    TestHost.sql("update users set available_ind = 'N' where user_id = '" + user.getUserName() + "'");
    TestHostData.enter(user, null);
    try
    {
      assertEquals(set(), groups(user));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /**
   * Maps the Blackboard id to the storage server's principal id, looks the user up and returns its
   * groups as a set, so their order does not matter.
   */
  private static Set<String> groups(User user) throws Exception
  {
    String principal = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
    return set(PrincipalManager.findUser(principal).getGroupMembership());
  }

  private static Set<String> set(String... ids)
  {
    return new HashSet<String>(Arrays.asList(ids));
  }
}
