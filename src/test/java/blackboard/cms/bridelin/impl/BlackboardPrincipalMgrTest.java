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

import org.junit.Test;

/** The storage server's principals, as the plug-in named by bridelin.principalManager gives them. */
public class BlackboardPrincipalMgrTest
{
  @Test
  public void givesUsersTheirCourseRoleAndSystemGroupsWhileTheyAreAvailable() throws Exception
  {
    User user = TestHostData.user("member", "NONE");
    Course course = TestHostData.course("groupcourse");
    TestHostData.enrol(course, user, "INSTRUCTOR");
    String principal = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
    String courseGroup = "G:CG:" + course.getCourseId();
    String roleGroup = "G:CR:" + course.getCourseId() + ":INSTRUCTOR";
    TestHostData.enter(user, null);
    try
    {
      assertEquals(new HashSet<String>(Arrays.asList("G:SR:NONE", "G:IR:DEFAULT", roleGroup, courseGroup)),
                   new HashSet<String>(Arrays.asList(PrincipalManager.findUser(principal).getGroupMembership())));
      assertEquals(roleGroup, PrincipalManager.findPrincipalBase(roleGroup).getPrincipalID());
      assertEquals(courseGroup, PrincipalManager.findPrincipalBase(courseGroup).getPrincipalID());
      assertNull(PrincipalManager.findUser("BB:U:_999999999_1"));
    }
    finally
    {
      TestHostData.leave();
    }

    TestHost.sql("update users set available_ind = 'N' where user_id = '" + user.getUserName() + "'");
    TestHostData.enter(user, null);
    try
    {
      assertEquals(0, PrincipalManager.findUser(principal).getGroupMembership().length);
    }
    finally
    {
      TestHostData.leave();
    }
  }
}
