/*
 * Represents one course group inside a course as a principal with IDs "G:CGG:<courseId>:<groupId
 * external string>". The static helpers build it from a Course and Group, format principal IDs,
 * and resolve an ID back to a group. Resolving splits the ID at its last colon, then loads the
 * course and the group through the caching loader. The display name joins the course title, course
 * ID and group title.
 */
package blackboard.cms.bridelin.impl;

import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import com.bridelin.common.api.PlugInException;
import com.bridelin.security.api.Principal;

public class BlackboardCourseGroupGroup
  extends BaseGroup
{
  public BlackboardCourseGroupGroup(Course p_crs, Group p_grp)
  {
    _crs = p_crs;
    _grp = p_grp;
  }

  public Course getCourse()
  {
    return _crs;
  }

  public Group getGroup()
  {
    return _grp;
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
    // For example, course "BIO101" and a group whose external Id is "ABC" give "G:CGG:BIO101:ABC".
    return PRINCIPAL_ID_PREFIX + _crs.getCourseId() + ":" 
        + _grp.getId().toExternalString();
  }

  /**
   * Return the display text.
   *
   */
  @Override
  public String getDisplayName()
  {
    String name =_crs.getTitle()
      + " (" + _crs.getCourseId() + ")"
      + ": " + _grp.getTitle();
    
    return name;
  }

  /**
   * The raw ID.
   *
   */
  @Override
  public String getID()
  {
    // The group title here makes this a display form ("BIO101: Lab A"); it differs from
    // getPrincipalID and cannot be parsed back by findBlackboardCourseGroupGroup.
    return _crs.getCourseId()+": "+_grp.getTitle();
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
    return BlackboardCourseGroupGroup.PRINCIPAL_ID_PREFIX;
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

  
  protected static BlackboardCourseGroupGroup findBlackboardCourseGroupGroup(String principalID)
    throws PlugInException
    {
        BlackboardCourseGroupGroup bbCourseGroup = null;
        try
        {
          // The course ID is parsed first, so an ID with no colon after the prefix fails here with
          // StringIndexOutOfBoundsException and resolves to null.
          String bbCourseIDString =
            bridelinGroupPrincipalIDToBBCourseIDString(principalID);
          Id groupId = bridelinGroupPrincipalIDToBBCourseGroupId(principalID);

          Course course = ContextCachingLSLoader.loadCourseByCourseId(bbCourseIDString);
          
          //might throw KeyNotFoundException
          Group group = ContextCachingLSLoader.loadGroupById(groupId);
          
          //create a coursegroup group object to be returned
          bbCourseGroup = BlackboardCourseGroupGroup.buildBlackboardCourseGroupGroup(
              course, group);
          
          return bbCourseGroup;
        }
        catch (KeyNotFoundException l_ex)
        {
          return null;
        }
        catch (StringIndexOutOfBoundsException e)
        {
          // A malformed ID is treated as no match rather than as an error.
          return null;
        }
        catch (Exception ex)
        {
          // This also catches the RuntimeException from an unparseable group Id and rethrows it as
          // a PlugInException.
          if (ex instanceof PlugInException)
            throw (PlugInException)ex;
          String msg = "Error trying to determine coursegroup group";
          throw new PlugInException(msg, ex);
        }
    }

    public static final String PRINCIPAL_ID_PREFIX = "G:CGG:";
    
    public static BlackboardCourseGroupGroup buildBlackboardCourseGroupGroup(Course course, Group grp)
    {
      // Only the course is checked for null; a null group still yields an instance.
      if (course == null)
        return null;
      
      BlackboardCourseGroupGroup group = new BlackboardCourseGroupGroup(course,grp);
      
      return group;
    }

    
    public static String bridelinGroupPrincipalIDToBBCourseIDString(String principalID)
    {
      // The text between the prefix and the last colon is the course ID, so a course ID with
      // colons survives: "G:CGG:A:B:ABC" gives "A:B". For "G:CGG:BIO" the last colon is at index
      // 5, and substring(6, 5) throws.
      String bbCourseIDString = principalID.substring(
          BlackboardCourseGroupGroup.PRINCIPAL_ID_PREFIX.length(), 
          principalID.lastIndexOf(":"));
      return bbCourseIDString;
    }
    
    public static Id bridelinGroupPrincipalIDToBBCourseGroupId(String principalID)
    {
      try
      {
        // Everything after the last colon is the group's external Id string.
        String bbGroupIDString = principalID.substring(
            principalID.lastIndexOf(":")+1);
        Id groupId = Id.generateId(Group.DATA_TYPE, bbGroupIDString);
        return groupId;
      }
      catch (PersistenceException pe)
      {
        // A PersistenceException from Id parsing is rethrown unchecked, so callers need not
        // declare it.
        throw new RuntimeException(pe);
      }
    }

    /**
     * This produces the same format as getPrincipalID, so its output round-trips through the two
     * parse methods above.
     */
    public static String toBridelinGroupPrincipalID(String courseID, Id groupId)
    {
      return PRINCIPAL_ID_PREFIX + courseID + ":" + groupId.toExternalString();
    }
    
    /**
     * Course and group are fixed at construction, and the IDs and display strings are derived from
     * them on each call.
     */
    private final Course _crs;
    private final Group _grp;


  }
