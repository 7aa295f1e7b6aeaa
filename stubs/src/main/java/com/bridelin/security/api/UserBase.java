// Stand-in of the Bridelin storage server: base of the user principals that the principal-manager plug-in supplies.
// The home directory of a user is recorded in the store (XYF_PRINCIPAL_LOOKUPS).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.impl.PrincipalStore;

import java.sql.Timestamp;

public abstract class UserBase extends PrincipalBase
{
  private final String _principalID;
  private final String _userID;
  private final String _displayName;
  private final String _languageCode;
  private String _homeDirectoryName;
  private VirtualServer _homeVirtualServer;
  private String[] _groupMembershipDigest;

  public UserBase(String principalID, String userID, String displayName, String location,
                  VirtualServer homeVirtualServer, String homeDirectoryName, String languageCode,
                  Integer dateTimeFormat, String timezoneCode, String emailAddress, String description,
                  Timestamp creationTime, Timestamp lastUpdateTime, byte[] passwordDigest)
  {
    _principalID = principalID;
    _userID = userID;
    _displayName = displayName;
    _homeVirtualServer = homeVirtualServer;
    _homeDirectoryName = homeDirectoryName;
    _languageCode = languageCode;
  }

  /** A user known only by id (also its display name); its home directory is the one recorded in the store. */
  public UserBase(String principalID, String userID, String emailAddress)
  {
    this(principalID, userID, userID, null, null, null, null, null, null, emailAddress, null, null, null, null);
  }

  @Override
  public String getPrincipalID()
  {
    return _principalID;
  }

  /** The user name. */
  public String getID()
  {
    return _userID;
  }

  @Override
  public String getDisplayName()
  {
    return _displayName;
  }

  public String getLanguageCode()
  {
    return _languageCode;
  }

  public String getHomeDirectoryName() throws BridelinException
  {
    if (_homeDirectoryName == null)
    {
      _homeDirectoryName = PrincipalStore.getHome(_principalID)[0];
    }
    return _homeDirectoryName;
  }

  public VirtualServer getHomeDirectoryVirtualServer() throws BridelinException
  {
    if (_homeVirtualServer == null)
    {
      _homeVirtualServer = VirtualServer.find(PrincipalStore.getHome(_principalID)[1]);
    }
    return _homeVirtualServer;
  }

  public void setHomeDirectory(String homeDirectoryName, VirtualServer virtualServer) throws BridelinException
  {
    PrincipalStore.setHome(_principalID, homeDirectoryName, virtualServer == null ? null : virtualServer.getName());
    _homeDirectoryName = homeDirectoryName;
    _homeVirtualServer = virtualServer;
  }

  /** The home directory, found in the given context; null when it does not exist. */
  public FileSystemDirectory getHomeDirectory(Context context) throws BridelinException
  {
    String name = getHomeDirectoryName();
    VirtualServer vs = getHomeDirectoryVirtualServer();
    if (name == null)
    {
      return null;
    }
    FileSystemEntry entry = FileSystem.getEntry(vs == null ? VirtualServer.getDefaultVirtualServer() : vs, name, false,
                                                context);
    return entry instanceof FileSystemDirectory ? (FileSystemDirectory) entry : null;
  }

  /** The groups of the store itself that the user belongs to: the store keeps none. */
  public String[] getGroupMembership() throws BridelinException
  {
    return new String[0];
  }

  /** The group memberships as last computed (see PrincipalManager.recalculateGroupMembershipDigest). */
  public String[] getGroupMembershipDigest() throws BridelinException
  {
    if (_groupMembershipDigest == null)
    {
      _groupMembershipDigest = getGroupMembership();
    }
    return _groupMembershipDigest;
  }

  void recalculateGroupMembershipDigest() throws BridelinException
  {
    _groupMembershipDigest = getGroupMembership();
  }

  protected abstract String getDefaultPrincipalManagerImplClassName();

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof UserBase && _principalID != null && _principalID.equals(((UserBase) obj)._principalID);
  }

  @Override
  public int hashCode()
  {
    return _principalID == null ? 0 : _principalID.hashCode();
  }
}
