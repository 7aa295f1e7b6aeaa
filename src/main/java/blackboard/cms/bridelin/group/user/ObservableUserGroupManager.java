/*
 * Gives an observer user the course-derived groups of the users they observe. getGroupMembership
 * passes the observer's Id to getGroupList, which checks observer status, loads each observee's
 * course memberships and hands them to appendMembershipList. That method turns each membership
 * into course-role, course, portfolio and course-group-group principals, all appended to one
 * shared list. findPrincipal maps a single CourseMembership to a "G:CR:" role principal ID, which
 * the inherited persistPrincipal uses to grant read access. findGroupBase parses such an ID back
 * into a course role group.
 */
package blackboard.cms.bridelin.group.user;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.cms.bridelin.impl.BaseGroupManager;
import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.cms.bridelin.impl.BlackboardCourseGroupGroup;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.PortfolioGroup;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.observer.ObserverManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.security.api.GroupBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GroupManager that grants observers the group memberships of the users
 * they observe.
 */
public class ObservableUserGroupManager extends BaseGroupManager
{

  @Override
  public List<GroupBase> getGroupMembership(BlackboardUser userBase)
  { 
    User theUser = userBase.getUser();
    // getGroupList logs its own failures and returns an empty list, so callers get no exception
    // from the group lookup.
    return getGroupList(theUser.getId());
  }

  @Override
  public boolean isSupported(String p_principalID)
  {
    // Only course-role principal IDs such as "G:CR:BIO101:X" are claimed; the prefix is the same
    // string as BlackboardCourseRoleGroup.PRINCIPAL_ID_PREFIX.
    return p_principalID.startsWith("G:CR:");
  }

  @Override
  public String findPrincipal(Object memebership)
      throws Exception
  {
    if (!(memebership instanceof CourseMembership))
      return null;

    // The builder holds only the bare prefix, and that bare "G:CR:" string is the result whenever
    // the membership has no valid primary key.
    StringBuilder sb = new StringBuilder();
    sb.append("G:CR:");
    
    CourseMembership val = null;
     val = (CourseMembership)memebership;
    // A membership whose Id is not a valid primary key skips the course lookup and falls through
    // to the bare-prefix result.
    if (!Id.isValidPkId(val.getId()))
      val = null;
    if (val != null)
    {
      // The course is loaded by the membership's primary key so that its textual course ID can go
      // into the principal; a failed lookup propagates to the caller.
      Course crs = CourseDbLoader.Default.getInstance().loadById(val.getCourseId());
      return BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(crs.getCourseId(), val.getRole());
    }
    return sb.toString();
  }

  /**
   * Query the DB then populate a list of the groups of the users observed
   * by the given user.
   * 
   * @param userId
   * @return the groups, empty if the user is not a valid observer
   */
  protected static List<GroupBase> getGroupList(Id userId)
  {
    List<GroupBase> vList = null;

    try
    {
      User user = UserDbLoader.Default.getInstance().loadById(userId);
      vList = new ArrayList<GroupBase>();

      // A user who is not a valid observer gets an empty list, not null.
      if (!ObserverManagerFactory.getInstance().isValidObserver(user))
        return vList;

      List<User> observees = ObserverManagerFactory.getInstance().
      loadAssociationsAsUserByAvailableStatus(user);
      // Every observee's memberships are appended to the same list with no de-duplication, so two
      // observees in one course add that course's groups twice.
      for (User observee : observees)
      {
        List<CourseMembership> membership = CourseMembershipDbLoader.Default.getInstance()
                .loadByUserId(observee.getId());
        appendMembershipList(membership, vList);
      }
    }
    catch (Exception exc)
    {
      // Any failure throws away the groups gathered so far and returns a fresh empty list.
      LogServiceFactory.getInstance().logWarning("getGroupList", exc);
      return new ArrayList<GroupBase>();
    }

    return vList;
  }

  /**
   * @param membership
   * @param groupList
   */
  public static void appendMembershipList(List<CourseMembership> membership,
                                          List<GroupBase> groupList)
  {
    // Each membership has its own try block, so one failure skips only the rest of that
    // membership; groups already added for it stay in the list.
    for (CourseMembership cm : membership)
    {
      try
      {
        Course crs = ContextCachingLSLoader.loadCourseById(cm.getCourseId());

        BlackboardCourseGroup bcg = BlackboardCourseGroup.buildBlackboardCourseGroup(crs);

        BlackboardCourseRoleGroup bcrg = 
          BlackboardCourseRoleGroup.buildBlackboardCourseRoleGroup(crs, cm.getRole());
        // The course-role group is added before the availability check, so it is kept even for
        // unavailable courses or memberships.
        groupList.add(bcrg);

        // Don't display membership of unavailable courses or course memberships (except to faculty)
        if (!(crs.getIsAvailable() && cm.getIsAvailable())
            && (RoleUtil.isGuestRole(cm.getRole()) 
                || RoleUtil.isStudentRole(cm.getRole())))
          continue;
        
        groupList.add(bcg);

        // Insert the Portfolio into the Collection
        List<Portfolio> cPflioList = PortfolioManager.loadAccessibleByCourseId(crs.getId());
        // Every portfolio accessible through the course becomes its own group in the list.
        for (int j = 0; j < cPflioList.size(); j++)
        {
          Portfolio pflio = cPflioList.get(j);
          PortfolioGroup pg = PortfolioGroup.buildPortfolioGroup(pflio);
          groupList.add(pg);
        }

        // Insert the Group
        List<GroupMembership> groupMems = ContextCachingLSLoader.loadGroupMembershipByCourseMembershipId(cm.getId());
        // Each course group the membership belongs to becomes a group-group principal tied to this
        // course.
        Iterator<GroupMembership> groupMemsItr = groupMems.iterator();
        while (groupMemsItr.hasNext())
        {
          GroupMembership gm = groupMemsItr.next();
          Group g = ContextCachingLSLoader.loadGroupById(gm.getGroupId());
          BlackboardCourseGroupGroup bcgg = BlackboardCourseGroupGroup.buildBlackboardCourseGroupGroup(crs, g);
          groupList.add(bcgg);
        }

      }
        catch (KeyNotFoundException ex)
        {
          //ignore these exceptions
        }
        catch (Exception exc)
        {
          // Other failures are logged only at debug level, and the loop then continues with the
          // next membership.
          LogServiceFactory.getInstance().logDebug("failure generating observer list", exc);
        }
      }
    
  }

  @Override
  public GroupBase findGroupBase(String p_principalID)
  {
    BlackboardCourseRoleGroup group = null;
    // it's all blackboard unique id at the end
    // id:display
    try
    {
      // For "G:CR:BIO101:X" this yields ["BIO101", "X"]; only the course ID in the first slot is
      // used below.
      String[] idStrings = getIdStrings(p_principalID, BlackboardCourseRoleGroup.PRINCIPAL_ID_PREFIX);

      if (idStrings == null)
      {
        return null;
      }

      // The course is looked up by its textual course ID, not its primary key.
      Course obj = CourseDbLoader.Default.getInstance().loadByCourseId(idStrings[0]);

      // the student role is assumed
      group = new BlackboardCourseRoleGroup(obj, CourseMembership.Role.STUDENT);
      return group;
    }
    catch (KeyNotFoundException l_ex)
    {
      // An unknown course ID means no group, without logging.
      return null;
    }
    catch (Exception ex)
    {
      String msg = "ObservableUserGroupManager.findGroup():82";
      LogServiceFactory.getInstance().logError(msg, ex);
      return null;
    }
  }
}
