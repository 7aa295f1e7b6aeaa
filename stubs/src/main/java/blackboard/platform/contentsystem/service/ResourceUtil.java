/*
 * Stand-in of the course-management server's helpers for content-system URLs. Two kinds of constructed URL:
 * the storage server's own ("/_xy-<id>") and the server's id URLs ("/xid-<entry id>[-<version>]", optionally
 * preceded by a link token "/pid-<parent pk1>-dt-<data type key>-rid-<entry id>[-<version>]/").
 */
package blackboard.platform.contentsystem.service;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceUtil
{
  private static final Pattern AS_URL = Pattern.compile("/(xid|pid)-\\d");
  private static final Pattern XID = Pattern.compile("/xid-(\\d+_\\d+(-\\d+)?)");

  public static boolean isConstructedURL(String url)
  {
    return isCoreConstructedURL(url) || isASConstructedURL(url);
  }

  public static boolean isCoreConstructedURL(String url)
  {
    return url != null && url.contains("/_xy-");
  }

  public static boolean isASConstructedURL(String url)
  {
    return url != null && AS_URL.matcher(url).find();
  }

  /** The registered key of a data type, as used in link tokens. */
  public static String getDatakey(DataType dataType)
  {
    return EntityTypeRegistryFactory.getInstance().getKey(dataType);
  }

  public static DataType getDataType(String datakey)
  {
    return EntityTypeRegistryFactory.getInstance().getDataType(datakey);
  }

  /** "pid-<pk1>-dt-<key>-rid-<xid>", or "" when the parent has no pk1. */
  public static String getResourceLinkToken(Id parentId, String xid)
  {
    if (!Id.isValidPkId(parentId))
    {
      return "";
    }
    return "pid-" + ((PkId) parentId).getPk1() + "-dt-" + getDatakey(parentId.getDataType()) + "-rid-" + xid;
  }

  /** Puts the link token of the parent before the "/xid-..." part of the URL. */
  public static String insertParentIdToken(String url, Id parentId)
  {
    if (url == null || !Id.isValidPkId(parentId))
    {
      return url;
    }
    Matcher m = XID.matcher(url);
    if (!m.find())
    {
      return url;
    }
    return url.substring(0, m.start()) + "/" + getResourceLinkToken(parentId, m.group(1)) + url.substring(m.start());
  }
}
