/*
 * Represents all users of one course as a group principal with IDs of the form "G:CG:<courseId>".
 * The static helpers build an instance from a Course, convert between a course ID and a principal
 * ID, and resolve a principal ID back to a group. They do this by stripping the prefix and loading
 * the course through the caching loader. The display name tells course and organization service
 * levels apart.
 */
package blackboard.cms.bridelin.impl;

import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;

import com.bridelin.common.api.PlugInException;
import com.bridelin.security.api.Principal;

/**
 * Translate between Bb CourseClasses and Bridelin Group-derived principalID
 * objects. 
 *
 */
public class BlackboardCourseGroup
  extends BaseGroup
{
  public BlackboardCourseGroup(Course p_crs)
  {
    _crs = p_crs;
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
  
  public Course getCourse()
  {
    return _crs;
  }

  /**
   * Build the [bridelin-derived] group principal ID based on specified Bb
   * data objects.
   *
   */
  @Override
  public String getPrincipalID()
  {
    // For example, course ID "BIO101" gives "G:CG:BIO101", the same string as
    // toBridelinGroupPrincipalID.
    return PRINCIPAL_ID_PREFIX + _crs.getCourseId();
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
    // For example, "Biology (BIO101): All Course Users"; community-level courses end in "All
    // Organization Users" instead.
    if (_crs.getServiceLevelType()==Course.ServiceLevel.COMMUNITY)
    {
      name = name + ": " + "All Organization Users";
    }
    else
    {
      name = name + ": " + "All Course Users";
    }
    
    return name;
  }

  /**
   * The raw ID.
   *
   */
  @Override
  public String getID()
  {
    return _crs.getCourseId();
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
    return BlackboardCourseGroup.PRINCIPAL_ID_PREFIX;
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
  
  protected static BlackboardCourseGroup findBlackboardCourseGroup(String principalID)
    throws PlugInException
    {
        BlackboardCourseGroup group = null;
        try
        {
          // The prefix is stripped by its length without being checked. An ID shorter than the
          // prefix throws StringIndexOutOfBoundsException, which the general catch below wraps in
          // a PlugInException.
          String bbCourseIDString = bridelinGroupPrincipalIDToBBCourseIDString(principalID);
          
          Course course = ContextCachingLSLoader.loadCourseByCourseId(bbCourseIDString);
          
          group = BlackboardCourseGroup.buildBlackboardCourseGroup(course);

          return group;
        }
        catch (KeyNotFoundException l_ex)
        {
          // A course ID that does not exist resolves to null rather than an error.
          return null;
        }
        catch (Exception ex)
        {
          // PlugInExceptions pass through unchanged, and any other failure is wrapped with a
          // message.
          if (ex instanceof PlugInException)
            throw (PlugInException)ex;
          String msg = "Error trying to determine course group";
          throw new PlugInException(msg, ex);
        }
    }

    /**
     * The prefix length (5) is what bridelinGroupPrincipalIDToBBCourseIDString strips.
     */
    public static final String PRINCIPAL_ID_PREFIX = "G:CG:";
    
    public static BlackboardCourseGroup buildBlackboardCourseGroup(Course course)
    {
      // A null course gives a null group, so lookups can return null without a check.
      if (course == null)
        return null;
      
      BlackboardCourseGroup group = new BlackboardCourseGroup(course);
      
      return group;
    }

    public static String bridelinGroupPrincipalIDToBBCourseIDString(String principalID)
    {
      // For example, "G:CG:BIO101" gives "BIO101".
      String bbCourseIDString =
          principalID.substring(BlackboardCourseGroup.PRINCIPAL_ID_PREFIX.length());
      return bbCourseIDString;
    }

    public static String toBridelinGroupPrincipalID(String courseID)
    {
      return PRINCIPAL_ID_PREFIX + courseID;
    }
    
    /**
     * The course is fixed at construction, and every ID and display string is derived from it on
     * each call.
     */
    private final Course _crs;

}
