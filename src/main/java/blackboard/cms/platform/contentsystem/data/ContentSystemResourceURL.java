/*
 * Parses a content-system URL into a permanent id, a docstore id, a version, a location and
 * optional parent-link data. The constructor decodes the URL, strips web prefixes and the query,
 * and then takes one of two routes. URLs in the platform's constructed form, or whose second
 * character is a digit, are read with regular expressions. Any other URL is resolved as a path
 * through the document manager while the security manager is overridden. getLocation fills in and
 * caches the location on demand.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentSystemResourceURL implements ResourceURL
{
  private String  _permanentId;
  private String  _docstoreId;
  private String  _location;
  /**
   * -1 means no version was found. getPermanentId then leaves off the "-version" suffix.
   */
  private int     _version = -1;
  /**
   * Stays UNSET_ID unless a pid segment is present and its id can be generated.
   */
  private Id      _parentId = Id.UNSET_ID;
  private String  _linkResourceId;
  private int     _linkResourceVersion = -1;
  public ContentSystemResourceURL(String url)
  {
    init(url);
  }

  private void init(String url)
  {
    // A null or empty URL leaves every field at its default.
    if (StringUtil.isEmpty(url))
      return;

    String decodedUrl = decodeUrl(url);
    String entry = clearURLWebComponents(decodedUrl);

    // The cleared entry starts with "/", so checking the character at index 1 treats a path such
    // as "/12_3" as a constructed URL.
    if (ResourceUtil.isASConstructedURL(entry) || entry.length() > 1 && Character.isDigit(entry.charAt(1)))
    {
      handleBbConstructedUrl(entry);
    }
    else
    {
      handleUnresolvedPathUrl(entry);
    }
  }

  /**
   * Decodes the URL and drops a leading underscore.
   */
  private String decodeUrl(String url)
  {
    url = ServletUtil.httpURISafe2String(url);

    // Only the first underscore is dropped, for example "_12_3" becomes "12_3".
    if (!url.startsWith("_"))
      return url;

    return url.replaceFirst("_", "");
  }

  /**
   * Processes a BlackBoard constructed URL and extracts the permanent Id
   */
  private void handleBbConstructedUrl(String url)
  {
    // For "/xid-12_3-4", group 2 is "12", group 3 is "3" and group 4 is "4", which gives permanent
    // id "12_3", docstore id "3" and version 4. Without "-4", group 4 is empty and the version
    // stays -1.
    Matcher permanentIdMatcher = Pattern.compile("/(xid-)?(\\d+)_(\\d+)-?(\\d*)?").matcher(url);

    // no permanent id in the URL
    if (!permanentIdMatcher.find())
      return;

    StringBuilder sb = new StringBuilder();
    sb.append(permanentIdMatcher.group(2));
    sb.append("_");
    sb.append(permanentIdMatcher.group(3));
    _permanentId = sb.toString();
    _docstoreId = permanentIdMatcher.group(3);

    // extract the version
    String v = permanentIdMatcher.group(4);
    if (StringUtil.notEmpty(v))
      _version = Integer.parseInt(v);

    // extract additional resource info
    processPid(url);
  }

  /**
   * Extracts the parent resource information if it exists and returns the URL without it
   */
  private String processPid(String url)
  {
    // For "/pid-7-dt-x-rid-12_3-2/", the parent key is "7", the data-type key is "x", the link
    // resource is "12_3" and the link version is 2.
    Pattern pidPattern = Pattern.compile("/(pid-)(\\d+)(-dt-)(\\w+)(-rid-)(\\d+_\\d+)-?(\\d*)?/");
    Matcher pidMatcher = pidPattern.matcher(url);

    if (!pidMatcher.find())
      return url;

    String pid = pidMatcher.group(2);
    String dtKey = pidMatcher.group(4);
    try
    {
      _parentId = Id.generateId(ResourceUtil.getDataType(dtKey), pid);
    }
    catch (PersistenceException e)
    {
      // the parent id is left as it was
    }
    // The link resource id and version are set even when the parent id could not be generated.
    _linkResourceId = pidMatcher.group(6);

    // extract the version
    String v = pidMatcher.group(7);
    if (StringUtil.notEmpty(v))
      _linkResourceVersion = Integer.parseInt(v);

    // return the original URL
    return pidMatcher.replaceFirst("/");
  }

  /**
   * Resolves the path after the pid segment is removed. Folders keep version -1, files take their
   * own version, and any other type leaves location and ids unset.
   */
  private void handleUnresolvedPathUrl(String url)
  {
    // extract additional resource info
    // and restores the original URL
    String actualURL = processPid(url);
    Resource doc = null;
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // The document lookup runs under the overridden security manager. The finally block restores
      // it after the context is released.
      BridelinContextUtil.overrideSecurityManager(ctx);
      doc = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(actualURL);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }

    if (null == doc)
      return;

    switch (doc.getType())
    {
      case FOLDER:
        break;
      case FILE:
        _version = ((ResourceFile)doc).getVersion();
        break;
      default:
        return;
    }
    _location = doc.getLocation();
    _permanentId = doc.getPermanentId();
    _docstoreId = extractDocstoreId(_permanentId);
  }

  /**
   * Cuts away everything up to and including each known prefix, drops the query, normalizes
   * slashes and puts back a single leading slash. For example, "x/webui/a/b?c=1" reaches the slash
   * step as "a/b" and comes out as "/a/b".
   */
  public static String clearURLWebComponents(String entry)
  {
    if (StringUtil.isEmpty(entry))
      return entry;

    entry = stripFragment(entry, BridelinData.getWebdavPrefix());
    entry = stripFragment(entry, BridelinData.getWebuiPrefix());
    entry = stripFragment(entry, "webui/");

    StringTokenizer tkn = new StringTokenizer(entry, "?");
    if (tkn.hasMoreTokens())
      entry = tkn.nextToken();
    entry = UrlUtil.stripUrlSlashes(entry);

    // we just stripped the leading slash
    return "/" + entry;
  }

  /**
   * Keeps only the text from the first match onward, then removes the fragment from what is left.
   */
  private static String stripFragment(String url, String fragment)
  {
    int pos = url.indexOf(fragment);
    if (pos < 0)
      return url;

    url = url.substring(pos);
    return StringUtil.replace(url, fragment,  "");
  }

  /**
   * "12_3" gives "3". An id with fewer than two underscore-separated tokens gives "".
   */
  private String extractDocstoreId(String permanentId)
  {
    StringTokenizer tkn = new StringTokenizer(permanentId, "_");
    if (tkn.countTokens() < 2)
      return "";

    //skip the resourceId
    tkn.nextToken();

    return tkn.nextToken();
  }

  /**
   * A permanent id "12_3" with version 4 is returned as "12_3-4".
   */
  public String getPermanentId()
  {
    if (_version == -1)
      return _permanentId;

    StringBuilder sb = new StringBuilder(_permanentId);
    sb.append("-");
    sb.append(_version);
    return sb.toString();
  }

  public String getDocstoreId()
  {
    return _docstoreId;
  }

  public int getVersion()
  {
    return _version;
  }

  public void setVersion(int version)
  {
    _version = version;
  }

  /**
   * Looks the location up once and caches it. A lookup failure is swallowed, so the result can
   * stay null.
   */
  public String getLocation()
  {
    if (StringUtil.notEmpty(_location) || StringUtil.isEmpty(_permanentId))
      return _location;

    Context ctx = BridelinContextUtil.getContext();
    try
    {
      FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(_permanentId, ctx);
      _location = entry.getName();
    }
    catch(Exception exc){}
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }

    return _location;
  }

  public Id getParentId()
  {
    return _parentId;
  }

  public String getLinkResourceId()
  {
    return _linkResourceId;
  }
  public int getLinkResourceVersion()
  {
    return _linkResourceVersion;
  }


  /**
   * A token is made only for a valid PkId parent. The version is appended only when it is above
   * zero, for example "12_3-2".
   */
  public String getLinkResourceToken()
  {
    if (!Id.isValid(_parentId) || !(_parentId instanceof PkId))
      return "";

    StringBuffer xidStrBuf = new StringBuffer();
    xidStrBuf.append(_linkResourceId);
    if (_linkResourceVersion > 0)
      xidStrBuf.append("-").append(_linkResourceVersion);

    return ResourceUtil.getResourceLinkToken(_parentId, xidStrBuf.toString());
  }
}
