/*
 * Caches users, courses, groups, group memberships and portal roles in the context cache so that
 * repeated lookups skip the database. Each public loader first calls retrieveObjectFromContext
 * with its own method constant and a key. It calls the matching DbLoader or query only when that
 * returns null, and then stores the result. Single users and courses are stored under two keys
 * each: id and username, or id and course id. A load by one key therefore also fills the other
 * lookup. All cache traffic goes through the two private helpers, which pass the same fixed class
 * prefix on every call.
 */
package blackboard.cms.util;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.GroupMembershipDbMap;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.util.ContextCachingLoader;

import java.util.Iterator;
import java.util.List;

public class ContextCachingLSLoader
{

  /**
   * Each constant is passed as the method part of a cache key. The user and course constants are
   * also reused by the attach helpers, so an entry stored while serving one lookup can answer
   * another.
   */
  private static final String LOAD_USER_BY_ID = "loadUserById"; 
  private static final String LOAD_USER_BY_USERNAME = "loadUserByUsername";
  private static final String LOAD_USERS_BY_COURSE_ID = "loadUsersByCourseId";
  private static final String LOAD_COURSE_BY_ID = "loadCourseById";
  private static final String LOAD_COURSE_BY_COURSE_ID = "loadCourseByCourseId";
  private static final String LOAD_COURSES_BY_USER_ID = "loadCoursesByUserId";
  private static final String LOAD_GROUP_BY_ID = "loadGroupById"; 
  private static final String LOAD_GROUP_MEMBERSHIP_BY_COURSE_MEMBERSHIP_ID = "loadGroupMembershipByCourseMembershipId";
  private static final String LOAD_ROLES_BY_USER_ID = "loadRolesByUserId"; 
  
  public static User loadUserById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Attempt to load from context cache first:
    User user = (User)retrieveObjectFromContext(LOAD_USER_BY_ID, id.toExternalString());
    // Null means a miss. The attach helpers never store a null user, so a user that is not found
    // is looked up in the database again on each call.
    if ( user == null )
    {
      // Load the user
      user = UserDbLoader.Default.getInstance().loadById(id, null);

      // Attach the object to the context:
      attachUserToContext(user);
    }
    return user;
  }
  
  public static User loadUserByUsername(String username) throws KeyNotFoundException, PersistenceException
  {
    // Attempt to load from context cache first:
    User user = (User)retrieveObjectFromContext(LOAD_USER_BY_USERNAME, username);    
    if ( user == null )
    {
      // Load the user
      user = UserDbLoader.Default.getInstance().loadByUserName(username, null);

      // Attach to context:
      attachUserToContext(user);
    }
    return user;
  }
  
  public static List<User> loadUsersByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Attempt to load from context first:
    @SuppressWarnings("unchecked")
    List<User> users = (List<User>)retrieveObjectFromContext(LOAD_USERS_BY_COURSE_ID, id.toExternalString());
    if ( users == null )
    {
      // Load from DB:
      users = UserDbLoader.Default.getInstance().loadByCourseId(id, null);
      
      // Attach all users to the context:
      Iterator<User> itr = users.iterator();
      // Each user in the list is cached one by one under its id and username, so later
      // loadUserById or loadUserByUsername calls for these users hit the cache.
      while ( itr.hasNext() )
      {
        User user = itr.next();
        attachUserToContext(user);
      }
    } 
    return users;
  }
 
  public static Course loadCourseById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // attempt to load from context first:
    Course course = (Course)retrieveObjectFromContext(LOAD_COURSE_BY_ID, id.toExternalString());
    if ( course == null )
    {
      // Load from DB:
      course = CourseDbLoader.Default.getInstance().loadById(id, null);
      
      // Attach course to context:
      attachCourseToContext(course);      
    }
    return course;
  }
  
  /**
   * Same pattern as loadCourseById, but keyed by the course id string instead of the external id.
   * A load by either key fills both.
   */
  public static Course loadCourseByCourseId(String courseId) throws KeyNotFoundException, PersistenceException
  {
    Course course = (Course)retrieveObjectFromContext(LOAD_COURSE_BY_COURSE_ID, courseId);
    if ( course == null )
    {
      course = CourseDbLoader.Default.getInstance().loadByCourseId(courseId, null);
      
      // Attach course to context:
      attachCourseToContext(course);      
    }
    return course;
  }
  
  public static List<Course> loadCoursesByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    // attempt to load from context first:
    @SuppressWarnings("unchecked")
    List<Course> courses = (List<Course>)retrieveObjectFromContext(LOAD_COURSES_BY_USER_ID, userId.toExternalString());
    if ( courses == null )
    {
      // Load from DB:
      courses = CourseDbLoader.Default.getInstance().loadByUserId(userId, null);
      
      // Attach all courses to context;
      Iterator<Course> itr = courses.iterator();
      // Each course is cached under its id and course id before the list itself is stored.
      while ( itr.hasNext() )
      {
        Course course = itr.next();
        attachCourseToContext(course);
      }
      

      // Place this in the cache:
      attachObjectToContext(LOAD_COURSES_BY_USER_ID, userId.toExternalString(), courses);
    }
    return courses;
  }
 
  public static Group loadGroupById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // attempt to load from context first:
    Group group = (Group)retrieveObjectFromContext(LOAD_GROUP_BY_ID, id.toExternalString());
    if ( group == null )
    {
      // Load from DB:
      group = GroupDbLoader.Default.getInstance().loadById(id, null);
      
      // Attach group to context:
      attachGroupToContext(group);      
    }
    return group;
  }
 
  /**
   * Memberships are cached only as a whole list per course membership id, and on a miss they come
   * from a direct query rather than a DbLoader.
   */
  public static List<GroupMembership> loadGroupMembershipByCourseMembershipId(Id cmId) throws KeyNotFoundException, PersistenceException
  {
    @SuppressWarnings("unchecked")
    List<GroupMembership> groupMems = (List<GroupMembership>)retrieveObjectFromContext(LOAD_GROUP_MEMBERSHIP_BY_COURSE_MEMBERSHIP_ID, cmId.toExternalString());
    if ( groupMems == null )
    {
      groupMems = dbLoadGroupMembershipByCourseMembershipId(cmId);
      
      // Cache result:
      attachObjectToContext(LOAD_GROUP_MEMBERSHIP_BY_COURSE_MEMBERSHIP_ID, cmId.toExternalString(), groupMems);
    }
    return groupMems;
  }
  
  /**
   * Roles are cached only as a list keyed by the user's external id, under the
   * LOAD_ROLES_BY_USER_ID constant.
   */
  public static List<PortalRole> loadPortalRolesByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    @SuppressWarnings("unchecked")
    List<PortalRole> roles = (List<PortalRole>)retrieveObjectFromContext(LOAD_ROLES_BY_USER_ID, userId.toExternalString());
    if ( roles == null )
    {
      roles = PortalRoleDbLoader.Default.getInstance().loadAllByUserId(userId);
      
      // Cache result:
      attachObjectToContext(LOAD_ROLES_BY_USER_ID, userId.toExternalString(), roles);
    }
    return roles;
  }
  
  /**
   * Null input is ignored, so callers can pass a loader result straight through.
   */
  private static void attachUserToContext(User user)
  {
    if ( user != null )
    {
      // Attach user to the context:
      attachObjectToContext(LOAD_USER_BY_ID, user.getId().toExternalString(), user);

      // Attach user context using username as a key:
      attachObjectToContext(LOAD_USER_BY_USERNAME, user.getUserName(), user );
    }
  }
  
  /**
   * Null input is ignored. Both the id key and the course id key point to the same course object.
   */
  private static void attachCourseToContext(Course course)
  {
    if ( course != null )
    {
      // Attach course to context by id
      attachObjectToContext(LOAD_COURSE_BY_ID, course.getId().toExternalString(), course );
      
      // Attach course to context by course id
      attachObjectToContext(LOAD_COURSE_BY_COURSE_ID, course.getCourseId(), course);
    }
  }
  
  /**
   * Groups are cached under their external id only, since loadGroupById is the only group lookup.
   */
  private static void attachGroupToContext(Group group)
  {
    if ( group != null )
    {
      // attach group to context:
      attachObjectToContext(LOAD_GROUP_BY_ID, group.getId().toExternalString(), group );
    }
  }
  
  /**
   * Every call passes the same fixed prefix; callers vary only the method constant and the key.
   */
  private static void attachObjectToContext(String method, String key, Object obj)
  {
    ContextCachingLoader.attachObjectToContext("ContextCachingLSLoader.", method, key, obj);
  }
  
  private static Object retrieveObjectFromContext(String method, String key)
  {
    return ContextCachingLoader.retrieveObjectFromContext("ContextCachingLSLoader.", method, key);
  }
  
  private static List<GroupMembership> dbLoadGroupMembershipByCourseMembershipId(Id cmId) throws KeyNotFoundException, PersistenceException
  {
    // Builds a select over the group membership mapping filtered on courseMembershipId equal to
    // cmId, runs it, and returns the rows as mapped by QueryLoader.
    SimpleSelectQuery query = new SimpleSelectQuery(GroupMembershipDbMap.MAP);
    query.addWhere("courseMembershipId", cmId);
    query.run();
    return new QueryLoader().getResults(query);
  }
  
}
