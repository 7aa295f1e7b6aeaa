package blackboard.cms.linkcheck;

import blackboard.base.GenericFieldComparator;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinWebdavUtil;
import blackboard.persist.Id;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class represents a link to content in the Content System 
 * This link can be to either the latest version of the item
 * or a specific version of the item.
 * 
 */
public class CSLink
{

  /**
   * Status for link is OK
   */
  public static final int STATUS_OK = 1;
  /**
   * Status for link not found
   */
  public static final int STATUS_NOT_FOUND = 2;
  /**
   * Status for link can't change permissions
   */
  public static final int STATUS_CANT_CHANGE_PERM = 3;
  /**
   * Status for link needs permission change to change link
   */
  public static final int STATUS_NEEDS_PERM_CHANGE = 4;
  /**
   * Original file id in the link. Contains version ID if link is to a specific version
   */
  private final String _refKey;
  /**
   * The path in the content system of the file referenced by the link
   */
  private String _path;
  /**
   * The version url of the link. Is null if link is to latest version.
   */
  private String _versionUrl;
  /**
   * The ID of the specific version the link is pointing to if there is a valid
   * version specified. 
   * Set to -1 if link points to latest version.
   * Set to -1 if link has invalid version
   * Set to -1 if link has an ID and no longer exists
   */
  private int _versionID = 0;
  /**
   * The status of the link. Valid values are OK, not found, can't change permissions
   * and needs permission change.
   */
  private int _status;
  /**
   * The list of places that reference this link
   * Is a LinkSource object which has a name and id of the item that links to this item
   */
  private final Set<LinkSource> _linkSources;
  /**
   * The mime type of the file. 
   */
  private String _mimeType;
  /**
   * Whether or not this file has any locks applied to it
   */
  private boolean _hasLocks = false;

  /**
   * refkey must not be null. The branches are tested in order: the "/_xy-" prefix, then "xid-"
   * anywhere, then a colon. A key matching several patterns takes the first branch.
   */
  public CSLink(String refkey, Context ctx)
  {
    _refKey = refkey;


    if (refkey.startsWith("/_xy-"))
    {
      // Version url: resolve the entry to get its path.
      _versionUrl = refkey;
      _versionID = -1;
      _path = refkey;    // If it's not found, we'll still want the path
      try  
      {
        // The context is committed before the lookup. On a BridelinException it is rolled back,
        // and the path stays the raw ref key.
        ctx.commitContext();
        BridelinWebdavUtil.BridelinWebdavResourceHelper xwrh = BridelinWebdavUtil.BridelinWebdavResourceHelper.getBridelinWebdavResourceHelper(
            BridelinContextUtil.getVirtualServer(), refkey, true, ctx);
        FileSystemEntry fse = xwrh.getEntry();
        if (fse != null)
        {
          _path = fse.getName();
        }
      }
      catch(BridelinException e) 
      { 
        // A failed rollback is ignored, so the constructor never throws from this branch.
        try {ctx.rollbackContext();} catch (BridelinException xe) {}
      }
    }
    else if (refkey.indexOf("xid-") >= 0)
    {
      FileSystemEntry fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(refkey, ctx);

      if (fse != null)
      {
        _path = fse.getName();
      }
      else
      {
        _path = refkey;
      }

      _versionUrl = null;
      _versionID = -1;
    }
    else if (refkey.indexOf(":") >= 0)
    {
      // The key is split at its first colon. For example, "/a/b.doc:v-3" gives path "/a/b.doc" and
      // version URL "v-3". The version ID stays 0 until the checker sets it.
      _path = refkey.substring(0, refkey.indexOf(":"));
      _versionUrl = refkey.substring(refkey.indexOf(":") + 1);
    }
    else
    {
      _path = refkey;
      _versionUrl = null;
    }

    // Sources are kept in a set, so a repeated source with the same name and id is stored once.
    _linkSources = new HashSet<LinkSource>();
  }

  public String getRefKey()
  {
    return _refKey;
  }

  public int getStatus()
  {
    return _status;
  }

  public void setStatus(int istatus)
  {
    _status = istatus;
  }

  public String getPath()
  {
    return _path;
  }

  public String getVersionUrl()
  {
    return _versionUrl;
  }

  public int getVersionID()
  {
    return _versionID;
  }

  public void setVersionID(int versionID)
  {
    _versionID = versionID;
  }

  public String getMimeType()
  {
    return _mimeType;
  }

  public void setMimeType(String strMimeType)
  {
    _mimeType = strMimeType;
  }

  public boolean getHasLocks()
  {
    return _hasLocks;
  }

  public void setHasLocks(boolean blnHasLocks)
  {
    _hasLocks = blnHasLocks;
  }

  public void addLinkSource(LinkSource source)
  {
    _linkSources.add(source);
  }

  public Iterator<LinkSource> getLinkSources()
  {
    return _linkSources.iterator();
  }

  public static class LinkSource
  {
    private final Id _id;
    private final String _name;

    public LinkSource(String name, Id id)
    {
      _name = name;
      _id = id;
    }

    public String getName()
    {
      return _name;
    }

    public Id getId()
    {
      return _id;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj instanceof LinkSource)
      {
        LinkSource ls = (LinkSource) obj;
        // Two sources are equal when both name and id match. hashCode uses the same two fields.
        return _name.equals(ls.getName()) && _id.equals(ls.getId());
      }

      return false;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_id == null) ? 0 : _id.hashCode());
      result = prime * result + ((_name == null) ? 0 : _name.hashCode());
      return result;
    }

  }

  public static class PathComparator extends GenericFieldComparator<CSLink>
  {
    private static final long serialVersionUID = 3483450434085444855L;

    public PathComparator()
    {
      // Links are compared by the value of getPath.
      super(true, "getPath", CSLink.class);
    }
  }

}
