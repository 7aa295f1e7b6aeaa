/*
 * Represents the users holding one role in one course as a principal with IDs
 * "G:CR:<courseId>:<role field name>". The static helpers format and parse that ID, and resolve it
 * into a group by loading the course through the caching loader and converting the role text with
 * Role.fromFieldName. ObservableUserGroupManager creates these both for observers and when it
 * persists access. The role's display name comes from the course or organization role naming,
 * chosen by the course's service level.
 */
package blackboard.cms.bridelin.impl;

import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership.Role;
import blackboard.data.role.RoleUtil;
import blackboard.persist.KeyNotFoundException;

import com.bridelin.common.api.PlugInException;
import com.bridelin.security.api.Principal;

public class BlackboardCourseRoleGroup
  extends BaseGroup
{
 public BlackboardCourseRoleGroup(Course p_crs, Role p_crsRole)
  {
    _crs = p_crs;
    _crsRole = p_crsRole;
  }

  public Course getCourse()
  {
    return _crs;
  }

  public Role getRole()
  {
    return _crsRole;
  }

  @Override
  public String getIdentifier()
  {
    return _crs.getCourseId();
  }
  @Override
  public String getDisplayTitle()
  {
    return _crs.getTitle();
  }
  
  @Override
  public String getPrincipalID()
  {
    // For example, course "BIO101" with a role whose field name is "X" gives "G:CR:BIO101:X".
    return PRINCIPAL_ID_PREFIX + _crs.getCourseId() + ":" + _crsRole.toFieldName();
  }

  /**
   * Return the display text.
   *
   */
  @Override
  public String getDisplayName()
  {
    String name =_crs.getTitle()
      + " (" + _crs.getCourseId() + ")";
    name = name + ": " + getRoleDisplayString();
    
    return name;
  }

  private String getRoleDisplayString()
  {
    // Community-level courses use the organization role name, and every other service level uses
    // the course role name.
    if (_crs.getServiceLevelType()!=Course.ServiceLevel.COMMUNITY)
      return RoleUtil.getCourseRoleName(_crsRole);
    
    return RoleUtil.getOrgRoleName(_crsRole);
  }
  
  
  /**
   * The raw ID.
   *
   */
  @Override
  public String getID()
  {
    // Like the display name, this uses the readable role name, so it is not the parseable
    // principal ID.
    return _crs.getCourseId()+
    ": "+ getRoleDisplayString();
  }

  /**
   * Stubbed.
   *
   * @return null
   */
  @Override
  public Principal[] getMembers()
  {
    return null;
  }

  @Override
  public String getPrincipalPrefix()
  {
    return BlackboardCourseRoleGroup.PRINCIPAL_ID_PREFIX;
  }
  /**
   * Returns the untranslated display name.
   *
   */
  @Override
  public String getTranslatedDisplayName(String p_languageCode)
  {
    return getDisplayName();
  }

  
  protected static BlackboardCourseRoleGroup findBlackboardCourseRoleGroup(String principalID)
    throws PlugInException
    {
        BlackboardCourseRoleGroup group = null;
        try
        {
          // Both parts come from splitting at the last colon; an ID without a colon after the
          // prefix throws StringIndexOutOfBoundsException, which the catch below turns into null.
          String bbCourseIDString = bridelinGroupPrincipalIDToBBCourseIDString(principalID);
          String bbCourseRoleString = bridelinGroupPrincipalIDToBBCourseRoleString(principalID);
          
          Course course =
            ContextCachingLSLoader.loadCourseByCourseId(bbCourseIDString);
          // The role text must be a Role field name, as written by toFieldName in getPrincipalID.
          Role courseRole = Role.fromFieldName(bbCourseRoleString,Role.class);
          
          //create a courserole group object to be returned
          group = BlackboardCourseRoleGroup.buildBlackboardCourseRoleGroup(course,courseRole);
          
          return group;
        }
        catch (KeyNotFoundException l_ex)
        {
          // A course ID that does not exist resolves to null.
          return null;
        }
        catch (StringIndexOutOfBoundsException e)
        {
          return null;
        }
        catch (Exception ex)
        {
          // PlugInExceptions pass through unchanged, and any other failure, including role
          // conversion errors, is wrapped.
          if (ex instanceof PlugInException)
            throw (PlugInException)ex;
          String msg = "Error trying to determine course role group";
          throw new PlugInException(msg, ex);
        }
    }

  
  
    public static final String PRINCIPAL_ID_PREFIX = "G:CR:";
    
    public static BlackboardCourseRoleGroup buildBlackboardCourseRoleGroup(Course course, Role courseRole)
    {
      // A missing course or role gives null rather than a partial group.
      if ( (course == null) || (courseRole == null) )
        return null;
      
      BlackboardCourseRoleGroup group = new BlackboardCourseRoleGroup(course,courseRole);
      
      return group;
    }
    
    public static String bridelinGroupPrincipalIDToBBCourseIDString(String principalID)
    {
      // For "G:CR:BIO101:X", the prefix length is 5 and the last colon is at 11, so substring(5,
      // 11) gives "BIO101".
      String bbCourseIDString = principalID.substring(
          BlackboardCourseRoleGroup.PRINCIPAL_ID_PREFIX.length(), 
          principalID.lastIndexOf(":"));
      return bbCourseIDString;
    }
    
    public static String bridelinGroupPrincipalIDToBBCourseRoleString(String principalID)
    {
      // For "G:CR:BIO101:X" the result is "X", the text after the last colon.
      String bbCourseIDString = principalID.substring(
          principalID.lastIndexOf(":")+1);
      return bbCourseIDString;
    }

    public static String toBridelinGroupPrincipalID(String courseID, Role crsRole)
    {
      // This is the inverse of the two parse methods above;
      // ObservableUserGroupManager.findPrincipal uses it to name a membership's principal.
      return PRINCIPAL_ID_PREFIX + courseID + ":" + crsRole.toFieldName();
    }
    
    /**
     * Course and role are fixed at construction, and every ID and display string is derived from
     * them on each call.
     */
    private final Course _crs;
    private final Role _crsRole;

  }
