/*
 * Stand-in of the course-management server's security helper: hashes and entitlement checks.
 * Entitlements by role come from the settings: "bbconfig.entitlements.<role>" lists the entitlements
 * (comma-separated; "x.*" names every entitlement starting with "x.", "*" all) of a system role
 * (User.SystemRole identifier, e.g. SYSTEM_ADMIN) or a course role (CourseMembership.Role identifier,
 * e.g. INSTRUCTOR). A user holds the entitlements of the system role and, in a course context, of the
 * role of the membership in that course.
 */
package blackboard.platform.security;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil
{
  /** Upper-case hex MD5 of the UTF-8 bytes of the text. */
  public static String getHashValue(String text)
  {
    return getHashValue(text, "UTF-8");
  }

  /** Upper-case hex MD5 of the bytes of the text in the given encoding. */
  public static String getHashValue(String text, String encoding)
  {
    try
    {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(encoding));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest)
      {
        sb.append(String.format("%02X", b & 0xff));
      }
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /** Whether the user of the current context holds the entitlement (see the class comment). */
  public static boolean userHasEntitlement(String entitlement)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    User user = ctx.getUser();
    if (user == null)
    {
      return false;
    }
    if (roleHas(user.getSystemRole().getIdentifier(), entitlement))
    {
      return true;
    }
    if (ctx.hasCourseContext())
    {
      try
      {
        CourseMembership membership = CourseMembershipDbLoader.Default.getInstance()
            .loadByCourseAndUserId(ctx.getCourseId(), user.getId());
        return membership.getIsAvailable() && roleHas(membership.getRole().getIdentifier(), entitlement);
      }
      catch (KeyNotFoundException e)
      {
        return false;
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Cannot load the course membership of " + user.getUserName(), e);
      }
    }
    return false;
  }

  private static boolean roleHas(String role, String entitlement)
  {
    String list = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.entitlements." + role, "");
    for (String granted : list.split(","))
    {
      String g = granted.trim();
      if (g.equals(entitlement) || g.equals("*")
          || (g.endsWith(".*") && entitlement.startsWith(g.substring(0, g.length() - 1))))
      {
        return true;
      }
    }
    return false;
  }
}
